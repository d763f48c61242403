/*
 * Hands out its value once: the first take returns it, and every later take returns null.
 */
package app.library.util;

public class OnceValue<T> {

  public final T value;
  public boolean taken;

  public OnceValue(T value) {
    this.value = value;
  }

  public final T take() {
    if (taken) {
      return null;
    }
    taken = true;
    return value;
  }
}
