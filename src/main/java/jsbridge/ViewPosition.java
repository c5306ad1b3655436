package jsbridge;

/** Where a native view lies over a page, in px: left and top edges, width and height. */
public class ViewPosition {
    public final float left;
    public final float top;
    public final int width;
    public final int height;

    public ViewPosition(float left, float top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
