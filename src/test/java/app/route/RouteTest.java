/*
 * Checks the value semantics of Edge and Route. An Edge's equality, hash and text come from its
 * two ends and its direction only. A Route keeps its own copy of the edge list, and its equality
 * ignores the number argument but not the flag.
 */
package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.graph.Direction;
import app.graph.Endpoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class RouteTest {
  private final Edge edge = new Edge(Endpoint.SOURCE, Endpoint.TARGET, Direction.FORWARD, true);

  @Test
  public void edgesCompareByTheirEndsAndDirectionOnly() {
    Edge undirected = new Edge(Endpoint.SOURCE, Endpoint.TARGET, Direction.FORWARD, false);
    // The fourth constructor argument takes no part in equals or hashCode.
    assertEquals(edge, undirected);
    assertEquals(edge.hashCode(), undirected.hashCode());
    assertNotEquals(edge, new Edge(Endpoint.SOURCE, Endpoint.TARGET, Direction.BACKWARD, true));
    Edge open = new Edge(null, null, null, false);
    assertEquals(open, new Edge(null, null, null, true));
    // An edge with all three parts null hashes to 0 and is open-ended.
    assertEquals(0, open.hashCode());
    assertTrue(open.isOpenEnded());
    assertFalse(edge.isOpenEnded());
    // The text form lists both ends, then FORWARD printed as an arrow.
    assertEquals("[ SOURCE , TARGET : -> ]", edge.toString());
    assertEquals("[ null , null : null ]", open.toString());
  }

  @Test
  public void routeCopiesItsEdgesAndIgnoresTheLimitInEquality() {
    List<Edge> edges = new ArrayList<>(Arrays.asList(edge));
    Route route = new Route(edges, 5, false);
    // Adding to the caller's list after construction leaves the route at one item, so Route copies
    // the list.
    edges.add(edge);
    assertEquals(1, route.getItems().size());
    assertTrue(route.matchesItems(Arrays.asList(edge)));
    Route other = new Route(Arrays.asList(edge), 9, false);
    // A limit of 5 against 9 still compares equal.
    assertEquals(route, other);
    assertEquals(route.hashCode(), other.hashCode());
    assertNotEquals(route, new Route(Arrays.asList(edge), 5, true));
    assertEquals("{ [" + edge + "] }", route.toString());
  }
}
