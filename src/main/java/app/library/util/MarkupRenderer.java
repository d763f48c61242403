package app.library.util;

import org.tartarus.snowball.SnowballProgram;
import org.tartarus.snowball.ext.EnglishStemmer;

public class MarkupRenderer {

  /**
   * One renderer instance is shared by every render call.
   */
  public static final SnowballProgram renderer = new EnglishStemmer();

  /**
   * Calls share state through renderer, so they must not overlap across threads.
   */
  public static String render(String markup) {
    renderer.setCurrent(markup);
    renderer.stem();
    return renderer.getCurrent();
  }

}
