package webtools;

/** Where a floating web panel sits; centerGrows is centred and grows in. */
public enum PositionType { left, right, top, bottom, center, centerGrows }
