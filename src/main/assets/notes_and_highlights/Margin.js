// Margin: note icons beside highlighted text.
var Margin = {
  icons: {},
  place: function (id, element) {
    var icon = document.createElement('span');
    icon.className = 's9-note-icon';
    icon.addEventListener('click', function (e) {
      e.stopPropagation();
      var r = element.getBoundingClientRect();
      if (window.s9android) {
        s9android.performNativeMethod(JSON.stringify({ method: 'note_icon', arguments: [id, { x: r.left, y: r.top, width: r.width, height: r.height }] }));
      }
    });
    element.parentNode.insertBefore(icon, element);
    Margin.icons[id] = icon;
  },
  clear: function () {
    for (var id in Margin.icons) { var i = Margin.icons[id]; if (i.parentNode) i.parentNode.removeChild(i); }
    Margin.icons = {};
  }
};
