package home;

/** Binding variable ids of the home layouts (as the data-binding compiler's BR would hold them). */
public class TabBindingIds {
    public static final int all = 0;
    public static final int drawerViewModel = 1;
    public static final int bottomTabViewModel = 2;
}
