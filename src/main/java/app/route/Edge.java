package app.route;

import app.graph.Direction;
import app.graph.Endpoint;

public final class Edge {
	

  public final Endpoint type;
  public final Endpoint first;
  public final Direction second;
  public final boolean directed;

  
  public Edge(Endpoint type, Endpoint first, Direction second, boolean directed) {

    super();
    
    this.type = type;
    this.first = first;
    this.second = second;
    this.directed = directed;
  }
  
  public static boolean equalOrNull(Object a, Object b) {
    if (a == null) {
      return b == null;
    }
    return a.equals(b);
  }

  public static int hashOrZero(Object o) {
    return (o == null) ? 0 : o.hashCode();
  }
  
  /**
   * directed is left out of equality, as it is in hashCode. Edges that differ only in that flag
   * are therefore equal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Edge)) {
      return false;
    }

    final Edge pair = (Edge) obj;
    return equalOrNull(type, pair.type)
        && equalOrNull(first, pair.first)
        && equalOrNull(second, pair.second);
  }

  @Override
  public String toString() {
    // second is printed through getValue; a null second prints as "null".
    return "[ " + type + " , " + first + " : " + (second == null ? "null" : second.getValue()) + " ]";
  }
  
  
  public Direction getType() {
	return second;
}
  
  public Endpoint getFirst() {
	return type;
}
  
  public Endpoint getSecond() {
	return first;
}
  
  /**
   * True when first is null.
   */
  public boolean isOpenEnded() {
	  return first == null;
  }

  @Override
  public int hashCode() {
    // XOR of the three field hashes, with a null field counting as 0.
    return hashOrZero(type) ^ hashOrZero(first) ^ hashOrZero(second);
  }

}
