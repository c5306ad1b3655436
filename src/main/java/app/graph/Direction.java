package app.graph;

/** The way an {@link app.route.Edge} runs, with the value it prints as. */
public enum Direction {
  FORWARD("->"),
  BACKWARD("<-"),
  BOTH("<->");

  private final String value;

  Direction(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
