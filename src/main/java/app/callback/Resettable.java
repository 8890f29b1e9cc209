/*
 * One-method callback type: callers invoke reset() with no arguments and no result.
 */
package app.callback;

public interface Resettable {
    void reset();
}
