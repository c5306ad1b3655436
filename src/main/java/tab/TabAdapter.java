package tab;

/** The tabs of a tab bar, drawn from {@code data} (e.g. the tab bar config). */
public abstract class TabAdapter<T> {
    private final T data;

    public TabAdapter(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract int getCount();

    public abstract String getTitle(int position);
}
