package app.library.util;

import m.d.a.b;

public class MarkupRenderer {

  /**
   * One renderer instance is shared by every render call.
   */
  public static final b renderer = new m.d.a.c.f_2();

  /**
   * Calls share state through renderer, so they must not overlap across threads.
   */
  public static String render(String markup) {
    renderer.o(markup);
    renderer.u();
    return renderer.f();
  }

}
