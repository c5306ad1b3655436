package app.graph;

/** One end of an {@link app.route.Edge}. */
public enum Endpoint {
  SOURCE,
  TARGET
}
