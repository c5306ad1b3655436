package util;

/** Status bar modes: WHITE is a light bar with dark icons. */
public enum StatusBarMode {
    WHITE(1);

    public final int value;

    StatusBarMode(int value) {
        this.value = value;
    }
}
