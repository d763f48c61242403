/*
 * Derives a stable job id by hashing a prefixed webUuid.
 */
package app.library.util;

public class JobIds {

  public static int jobIdFor(String webUuid) {
    return ("ContentUpdateCheckService-" + webUuid).hashCode();
  }

}
