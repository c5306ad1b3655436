/*
 * Static helpers that consume, search or remove from an iterator, plus factories for filtered,
 * empty and one-element iterators. Most helpers advance the iterator they are given and leave it
 * past the last element they read, and the removing helpers need an iterator that supports remove.
 * find throws NoSuchElementException when nothing matches, and getLast needs at least one element;
 * pollNext, indexOf and the OrDefault variants return null, -1 or the default instead.
 */
package app.iter;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.UnmodifiableIterator;

/** Static utility methods pertaining to {@link Iterator} instances. */
public final class Iterators {
  @CanIgnoreReturnValue
  public static <T> boolean addAll(Collection<T> addTo, Iterator<? extends T> iterator) {
    Preconditions.checkNotNull(addTo);
    Preconditions.checkNotNull(iterator);
    boolean wasModified = false;
    while (iterator.hasNext()) {
      // The |= keeps the result true once any add has changed the collection; adding a and a to an
      // empty set returns true because of the first add.
      wasModified |= addTo.add(iterator.next());
    }
    return wasModified;
  }

  public static void clear(Iterator<?> iterator) {
    Preconditions.checkNotNull(iterator);
    while (iterator.hasNext()) {
      iterator.next();
      // remove must follow next, so each element is fetched before it is removed.
      iterator.remove();
    }
  }

  public static boolean contains(Iterator<?> iterator, Object element) {
    // A null target is matched by identity, so equals is never called on null.
    if (element == null) {
      while (iterator.hasNext()) {
        if (iterator.next() == null) {
          return true;
        }
      }
    } else {
      while (iterator.hasNext()) {
        if (element.equals(iterator.next())) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean elementsEqual(Iterator<?> iterator1, Iterator<?> iterator2) {
    while (iterator1.hasNext()) {
      if (!iterator2.hasNext()) {
        return false;
      }
      Object o1 = iterator1.next();
      Object o2 = iterator2.next();
      if (!Objects.equal(o1, o2)) {
        return false;
      }
    }
    // Once iterator1 runs out, the two are equal only if iterator2 has also run out; for example,
    // 1, 2 against 1, 2, 3 returns false.
    return !iterator2.hasNext();
  }

  public static <T> UnmodifiableIterator<T> filter(
      Iterator<T> unfiltered, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(unfiltered);
    Preconditions.checkNotNull(predicate);
    // The returned iterator is lazy: computeNext pulls from the source only when asked and calls
    // endOfData once the source is exhausted.
    return new AbstractIterator<T>() {
      @Override
      public T computeNext() {
        while (unfiltered.hasNext()) {
          T element = unfiltered.next();
          if (predicate.apply(element)) {
            return element;
          }
        }
        return endOfData();
      }
    };
  }

  public static <T> T find(Iterator<T> iterator, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(iterator);
    Preconditions.checkNotNull(predicate);
    while (iterator.hasNext()) {
      T t = iterator.next();
      if (predicate.apply(t)) {
        return t;
      }
    }
    // No match at all is reported by throwing rather than by returning null.
    throw new NoSuchElementException();
  }

  public static <T> T getLast(Iterator<T> iterator) {
    // The last iteration of the loop will set 'current' to its last element.
    T current;
    // The do-while calls next before any hasNext check, so an empty iterator fails on that first
    // call.
    do {
      current = iterator.next();
    } while (iterator.hasNext());

    return current;
  }

  public static <T> int indexOf(Iterator<T> iterator, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(predicate, "predicate");
    int i = 0;
    while (iterator.hasNext()) {
      T current = iterator.next();
      if (predicate.apply(current)) {
        return i;
      }
      i++;
    }
    // -1 means no element matched, and the iterator has then been fully consumed.
    return -1;
  }

  /**
   * A null result is ambiguous: it is returned both for an empty iterator and for a null element
   * that was removed.
   */
  public static <T> T pollNext(Iterator<T> iterator) {
    if (iterator.hasNext()) {
      T result = iterator.next();
      iterator.remove();
      return result;
    } else {
      return null;
    }
  }

  @CanIgnoreReturnValue
  public static boolean removeAll(Iterator<?> removeFrom, Collection<?> elementsToRemove) {
    Preconditions.checkNotNull(elementsToRemove);
    boolean modified = false;
    while (removeFrom.hasNext()) {
      // Membership is tested with the collection's contains, and a match is removed through the
      // iterator.
      if (elementsToRemove.contains(removeFrom.next())) {
        removeFrom.remove();
        modified = true;
      }
    }
    return modified;
  }

  @CanIgnoreReturnValue
  public static <T> boolean removeIf(Iterator<T> removeFrom, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(predicate);
    boolean modified = false;
    while (removeFrom.hasNext()) {
      if (predicate.apply(removeFrom.next())) {
        removeFrom.remove();
        modified = true;
      }
    }
    return modified;
  }

  public static <T> boolean any(Iterator<T> iterator, Predicate<? super T> predicate) {
    // Stops at the first match, so only the elements up to and including that match are consumed.
    return indexOf(iterator, predicate) != -1;
  }

  @SuppressWarnings("unchecked")
  public enum EmptyIterator implements Iterator<Object> {
    INSTANCE;

    @Override
    public boolean hasNext() {
      return false;
    }

    @Override
    public Object next() {
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      CollectPreconditions.checkRemove(false);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> Iterator<T> emptyIterator() {
    // The unchecked cast cannot yield a wrong-typed value, because this iterator never returns an
    // element.
    return (Iterator<T>) EmptyIterator. INSTANCE;
  }

  /**
   * The hasNext check keeps an empty iterator from reaching getLast, which would fail on it.
   */
  public static <T> T getLastOrDefault(Iterator<? extends T> iterator, T  defaultValue) {
    if (iterator.hasNext()) {
      return getLast(iterator);
    }
    return defaultValue;
  }

  /**
   * Advances by at most one element.
   */
  public static <T> T getNextOrDefault(Iterator<? extends T> iterator, T  defaultValue) {
    return iterator.hasNext() ? iterator.next() : defaultValue;
  }

  public static <T> UnmodifiableIterator<T> singletonIterator(final T value) {
    return new UnmodifiableIterator<T>() {
      // Flips to true on the first next, after which hasNext is false and next throws.
      public boolean done;

      @Override
      public boolean hasNext() {
        return !done;
      }

      @Override
      public T next() {
        if (done) {
          throw new NoSuchElementException();
        }
        done = true;
        return value;
      }
    };
  }
}
