package architecture;

/** Binding variable ids of the launch-ad item layout (as the data-binding compiler's BR would hold them). */
public class VideoBindingIds {
    public static final int all = 0;
    public static final int enterAnimationPath = 1;
    public static final int skipLabel = 2;
}
