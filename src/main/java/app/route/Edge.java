/*
 * Holds an immutable pair of endpoints with a direction, compared and hashed by those three fields
 * only; the directed flag is stored but not used by equals, hashCode or toString. Any of the
 * fields may be null: the helpers treat two nulls as equal and hash null as 0, and a null second
 * endpoint marks the edge as open-ended.
 */
package app.route;

import app.graph.Direction;
import app.graph.Endpoint;

public final class Edge {
	

  public final Endpoint first;
  public final Endpoint second;
  public final Direction direction;
  public final boolean directed;

  
  public Edge(Endpoint first, Endpoint second, Direction direction, boolean directed) {

    super();
    
    this.first = first;
    this.second = second;
    this.direction = direction;
    this.directed = directed;
  }
  
  /**
   * Two nulls are equal; a null and a non-null value never are.
   */
  public static boolean equalOrNull(Object a, Object b) {
    if (a == null) {
      return b == null;
    }
    return a.equals(b);
  }

  public static int hashOrZero(Object o) {
    return (o == null) ? 0 : o.hashCode();
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Edge)) {
      return false;
    }

    final Edge other = (Edge) obj;
    return equalOrNull(first, other.first)
        && equalOrNull(second, other.second)
        && equalOrNull(direction, other.direction);
  }

  @Override
  public String toString() {
    // direction is printed through getValue; a null direction prints as "null".
    return "[ " + first + " , " + second + " : " + (direction == null ? "null" : direction.getValue()) + " ]";
  }
  
  
  public Direction getDirection() {
	return direction;
}
  
  public Endpoint getFirst() {
	return first;
}
  
  public Endpoint getSecond() {
	return second;
}
  
  /**
   * True when second is null.
   */
  public boolean isOpenEnded() {
	  return second == null;
  }

  @Override
  public int hashCode() {
    // Because XOR is symmetric, swapping first and second gives the same hash, while equals still
    // tells the two edges apart.
    return hashOrZero(first) ^ hashOrZero(second) ^ hashOrZero(direction);
  }

}
