/*
 * Two visibility states, declared GONE then VISIBLE.
 */
package app.library.util;

public enum Visibility {
    GONE, VISIBLE
}
