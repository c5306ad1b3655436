/*
 * Pins down how the static helpers of Iterators behave: laziness of filter, searches, removal
 * through the iterator, bulk adds, end and default lookups, and the empty and singleton iterators.
 * Each case builds fresh iterators with the of helper, so the tests share no state.
 */
package app.iter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class IteratorsTest {
  /**
   * The values are copied into an ArrayList so the returned iterator supports remove. The iterator
   * of Arrays.asList alone would throw on remove.
   */
  private static Iterator<Integer> of(Integer... values) {
    return new ArrayList<>(Arrays.asList(values)).iterator();
  }

  @Test
  public void filterIsLazyAndUnmodifiable() {
    List<Integer> read = new ArrayList<>();
    Iterator<Integer> source = of(1, 2, 3, 4);
    // The wrapping iterator logs every element it hands out, which shows how far filter has read
    // from the source.
    Iterator<Integer> evens = Iterators.filter(new Iterator<Integer>() {
      public boolean hasNext() { return source.hasNext(); }
      public Integer next() { Integer i = source.next(); read.add(i); return i; }
    }, i -> i % 2 == 0);
    // Nothing is read when the filter is built. The first next reads only up to the first match,
    // so 1 and 2.
    assertTrue(read.isEmpty());
    assertEquals(Integer.valueOf(2), evens.next());
    assertEquals(Arrays.asList(1, 2), read);
    assertEquals(Integer.valueOf(4), evens.next());
    assertFalse(evens.hasNext());
    assertThrows(UnsupportedOperationException.class, evens::remove);
  }

  @Test
  public void searchesByPredicateAndEquality() {
    assertEquals(Integer.valueOf(3), Iterators.find(of(1, 3, 5), i -> i > 2));
    assertThrows(NoSuchElementException.class, () -> Iterators.find(of(1), i -> i > 2));
    // indexOf gives the position of the first match, which is 2 for 5, 6, 7, 7, and -1 when
    // nothing matches.
    assertEquals(2, Iterators.indexOf(of(5, 6, 7, 7), i -> i == 7));
    assertEquals(-1, Iterators.indexOf(of(5), i -> i == 7));
    assertTrue(Iterators.any(of(1, 2), i -> i == 2));
    // contains uses null-aware equality, so a null element is found.
    assertTrue(Iterators.contains(of(1, null), null));
    assertFalse(Iterators.contains(of(1, 2), 3));
    assertTrue(Iterators.elementsEqual(of(1, null), of(1, null)));
    // elementsEqual is false when either iterator runs out first, checked in both orders.
    assertFalse(Iterators.elementsEqual(of(1), of(1, 2)));
    assertFalse(Iterators.elementsEqual(of(1, 2), of(1)));
  }

  @Test
  public void removesThroughTheIterator() {
    List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
    // removeIf returns true when it removed anything. Dropping the odd values 1 and 3 through the
    // iterator leaves 2 and 4 in the list itself.
    assertTrue(Iterators.removeIf(list.iterator(), i -> i % 2 == 1));
    assertEquals(Arrays.asList(2, 4), list);
    assertTrue(Iterators.removeAll(list.iterator(), Arrays.asList(4)));
    // Nothing equals 9, so nothing is removed and the result is false.
    assertFalse(Iterators.removeAll(list.iterator(), Arrays.asList(9)));
    Iterators.clear(list.iterator());
    assertTrue(list.isEmpty());
  }

  @Test
  public void addAllReportsAChangeAndExhaustsTheIterator() {
    Set<Integer> set = new TreeSet<>(Arrays.asList(1));
    Iterator<Integer> it = of(1, 2, 2);
    // Adding 1, 2, 2 to the set holding 1 changes it, since 2 is new, so the result is true and
    // the iterator is drained. Adding only 1 again reports no change.
    assertTrue(Iterators.addAll(set, it));
    assertFalse(it.hasNext());
    assertFalse(Iterators.addAll(set, of(1)));
    // A null collection throws even when the iterator is empty.
    assertThrows(NullPointerException.class, () -> Iterators.addAll(null, of()));
  }

  @Test
  public void endsAndDefaults() {
    assertEquals(Integer.valueOf(3), Iterators.getLast(of(1, 2, 3)));
    assertThrows(NoSuchElementException.class, () -> Iterators.getLast(of()));
    // getLastOrDefault falls back to the default on an empty iterator. getNextOrDefault takes the
    // first element when one exists. pollNext returns null instead of throwing once the iterator
    // is exhausted.
    assertEquals(Integer.valueOf(9), Iterators.getLastOrDefault(of(), 9));
    assertEquals(Integer.valueOf(1), Iterators.getNextOrDefault(of(1, 2), 9));
    Iterator<Integer> it = of(1);
    assertEquals(Integer.valueOf(1), Iterators.pollNext(it));
    assertNull(Iterators.pollNext(it));

    Iterator<Object> empty = Iterators.emptyIterator();
    assertFalse(empty.hasNext());
    assertThrows(NoSuchElementException.class, empty::next);
    // The empty iterator's remove throws IllegalStateException, the error for remove before any
    // next. The singleton's remove throws UnsupportedOperationException.
    assertThrows(IllegalStateException.class, empty::remove);

    Iterator<String> one = Iterators.singletonIterator("x");
    assertEquals("x", one.next());
    assertFalse(one.hasNext());
    assertThrows(NoSuchElementException.class, one::next);
    assertThrows(UnsupportedOperationException.class, one::remove);
  }
}
