/*
 * Lazily creates one SharedResource using double-checked locking. The volatile field makes the
 * finished instance visible to every thread, and ensureInitialized only forces that creation.
 */
package app.shared;

import app.core.SharedResource;

public abstract class SharedInstanceHolder {
  public static volatile SharedResource instance = null;

  public static SharedResource getInstance() {
    if (instance == null) {
      synchronized (SharedInstanceHolder.class) {
        if (instance == null) {
          instance = new SharedResource(10, null);
        }
      }
    }
    return instance;
  }

  public static void ensureInitialized() {
    SharedInstanceHolder.getInstance();
  }
}
