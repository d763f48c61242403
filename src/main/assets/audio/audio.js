// Audio elements get native controls.
document.addEventListener('DOMContentLoaded', function () {
  var audios = document.getElementsByTagName('audio');
  for (var i = 0; i < audios.length; i++) { audios[i].controls = true; }
});
