package app.library.util;

import org.tartarus.snowball.SnowballProgram;
import org.tartarus.snowball.ext.EnglishStemmer;

public class SearchStemmer {

  /**
   * One stemmer instance is shared by every stem call.
   */
  public static final SnowballProgram stemmer = new EnglishStemmer();

  /**
   * Calls share state through stemmer, so they must not overlap across threads.
   */
  public static String stem(String word) {
    stemmer.setCurrent(word);
    stemmer.stem();
    return stemmer.getCurrent();
  }

}
