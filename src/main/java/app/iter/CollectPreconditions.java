/*
 * Throws IllegalStateException when an iterator's remove comes without a next since the last
 * remove.
 */
package app.iter;

final class CollectPreconditions {
  private CollectPreconditions() {}

  static void checkRemove(boolean canRemove) {
    if (!canRemove) {
      throw new IllegalStateException("no calls to next() since the last call to remove()");
    }
  }
}
