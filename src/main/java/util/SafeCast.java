/*
 * Provides a null-tolerant instance check that returns the object itself or null.
 */
package util;

public abstract class SafeCast {
  public static Object castIfInstance(Class<?> clazz, Object obj) {
    // Null and a non-instance both yield null, so callers cannot tell the two apart.
    return obj != null && clazz.isInstance(obj) ? obj : null;
  }
}
