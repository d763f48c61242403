// reader.js: the page side of the reader. Native code calls System.androidTrigger(id, method, args...)
// (ReaderJsBridge.callReaderjs); the page reaches native code through s9android.performNativeMethod.
(function () {
  function callNative(method, args) {
    if (!window.s9android) return null;
    var r = s9android.performNativeMethod(JSON.stringify({ method: method, arguments: args || [] }));
    return r ? JSON.parse(r) : null;
  }
  function rectOf(el) {
    var r = el.getBoundingClientRect();
    return { x: r.left, y: r.top + window.scrollY, width: r.width, height: r.height };
  }
  function setFontScale(scale) {
    document.documentElement.style.setProperty('--s9-font-scale', String(parseFloat(scale) / 1.1));
    callNative('page_height', [document.body ? document.body.scrollHeight : 0]);
  }
  function scrollToElement(id) {
    var el = document.getElementById(id) || document.querySelector('[name="' + id + '"]');
    if (el) callNative('scroll_to', [Math.round(el.getBoundingClientRect().top + window.scrollY), id]);
  }
  var handlers = {
    font_size: setFontScale,
    page_numbers: function (shown) {
      if (document.body) document.body.classList.toggle('s9-show-page-numbers', !!shown);
    },
    network_available: function () {},
    scroll_offset: function () {},
    sync: function () {},
    scroll_to_fragment: scrollToElement,
    scroll_to_highlight: function (id) { if (window.Highlighter) Highlighter.focus(id); },
    focus_notation: function (id) { if (window.Highlighter) Highlighter.focus(id); },
    refresh_highlights: function () {},
    refresh_notations: function () {},
    refresh_layout: function () { callNative('page_height', [document.body ? document.body.scrollHeight : 0]); },
    clear_selection: function () { var s = window.getSelection(); if (s) s.removeAllRanges(); },
    add_highlight: function () { if (window.Highlighter) Highlighter.add(false); },
    add_note: function () { if (window.Highlighter) Highlighter.add(true); },
    remove_highlight: function () {
      var s = window.getSelection(); var node = s && s.anchorNode;
      while (node && node !== document.body) {
        if (node.getAttribute && node.getAttribute('data-s9-id')) { Highlighter.remove(node.getAttribute('data-s9-id')); return; }
        node = node.parentNode;
      }
    },
    delete_highlight: function (id) { if (window.Highlighter && id) Highlighter.remove(id); },
    copy_selection: function () { var s = window.getSelection(); if (s && window.s9notes) s9notes.copyText(s.toString()); },
    search_selection: function () { var s = window.getSelection(); if (s && window.s9notes) s9notes.searchText(s.toString()); }
  };
  window.System = window.System || {};
  window.System.androidTrigger = function (id, method) {
    var args = Array.prototype.slice.call(arguments, 2);
    var h = handlers[method];
    var result = h ? h.apply(null, args) : null;
    if (window.s9android && id !== '-1') {
      s9android.dispatchJsCallResult(JSON.stringify({ identifier: String(id), method: method, result: result === undefined ? null : result }));
    }
  };
  document.addEventListener('click', function (e) {
    var el = e.target;
    while (el && el !== document.body) {
      if (el.classList && el.classList.contains('glossary')) { callNative('glossary_term', [el.getAttribute('data-term') || el.textContent, rectOf(el)]); e.preventDefault(); return; }
      if (el.classList && el.classList.contains('remark')) { callNative('remark', [el.getAttribute('data-id'), rectOf(el)]); e.preventDefault(); return; }
      if (el.classList && el.classList.contains('footnote')) { callNative('footnote', [el.getAttribute('data-id') || el.textContent]); e.preventDefault(); return; }
      el = el.parentNode;
    }
  });
  // A changed form is saved as an "htmlform" CSO (one a form, by its id); the reader adds the book and page ids.
  document.addEventListener('change', function (e) {
    var form = e.target && e.target.form;
    if (!form) return;
    var data = {};
    Array.prototype.forEach.call(form.elements, function (f) {
      if (f.name && ((f.type !== 'checkbox' && f.type !== 'radio') || f.checked)) data[f.name] = f.value;
    });
    callNative('save_csos', [JSON.stringify([{ csoType: 'htmlform', env: 'bundleHistory', subObjectId: form.id || form.getAttribute('name'),
      data: data, active: true, clientUpdateDate: Date.now() / 1000 }])]);
  });
  window.addEventListener('load', function () {
    if (window.SystemConfig && window.SystemConfig.fontSizeMultiplier) setFontScale(window.SystemConfig.fontSizeMultiplier);
    callNative('page_height', [document.body ? document.body.scrollHeight : 0]);
    if (window.s9notes) s9notes.onExistingNotesLoaded();
  });
})();
