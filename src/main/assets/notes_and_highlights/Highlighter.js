// Highlighter: turns the selection into highlights and notes and reports them through s9notes.
var Highlighter = {
  marks: {},
  newId: function () { return 'n' + Date.now() + Math.floor(Math.random() * 1000); },
  selectionRect: function () {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0) return null;
    return sel.getRangeAt(0).getBoundingClientRect();
  },
  wrapSelection: function (id) {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return null;
    var range = sel.getRangeAt(0);
    var mark = document.createElement('span');
    mark.className = 's9-highlight';
    mark.setAttribute('data-s9-id', id);
    try { range.surroundContents(mark); } catch (e) { return null; }
    mark.addEventListener('click', function (e) {
      e.stopPropagation();
      var r = mark.getBoundingClientRect();
      if (window.s9notes) s9notes.openToolbar(id, r.left, r.top, r.top, r.bottom);
    });
    Highlighter.marks[id] = mark;
    return mark;
  },
  save: function (id, mark, withNote) {
    var r = mark.getBoundingClientRect();
    var note = { clientId: id, text: mark.textContent, contents: '', active: true, type: withNote ? 'note' : 'highlight' };
    if (window.s9notes) s9notes.saveNote(JSON.stringify(note), r.left, r.top, r.bottom);
  },
  add: function (withNote) {
    var id = Highlighter.newId();
    var mark = Highlighter.wrapSelection(id);
    if (mark) { Highlighter.save(id, mark, withNote); if (withNote) Margin.place(id, mark); }
    window.getSelection().removeAllRanges();
    Highlighter.report();
  },
  remove: function (id) {
    var mark = Highlighter.marks[id];
    if (!mark) return;
    var parent = mark.parentNode;
    while (mark.firstChild) parent.insertBefore(mark.firstChild, mark);
    parent.removeChild(mark);
    delete Highlighter.marks[id];
    if (window.s9notes) s9notes.removeNote(id);
    Highlighter.report();
  },
  focus: function (id) {
    for (var k in Highlighter.marks) Highlighter.marks[k].classList.remove('s9-focused');
    var mark = Highlighter.marks[id];
    if (mark) { mark.classList.add('s9-focused'); mark.scrollIntoView({ block: 'center' }); }
  },
  report: function () {
    var sel = window.getSelection();
    var inMark = 0;
    if (sel && sel.rangeCount > 0) {
      var node = sel.anchorNode;
      while (node && node !== document.body) {
        if (node.classList && node.classList.contains('s9-highlight')) { inMark = 1; break; }
        node = node.parentNode;
      }
    }
    if (window.s9notes) s9notes.updateSelectionMenu(inMark, 0);
  }
};
document.addEventListener('selectionchange', function () {
  var r = Highlighter.selectionRect();
  if (r && window.s9notes) s9notes.updateToolbar(Math.round(r.left), Math.round(r.right), Math.round(r.top), Math.round(r.bottom));
  Highlighter.report();
});
