package backkey;

/** Lets a page take the back key before the home screen handles it. */
public final class BackKeyHandler {
    public interface Interceptor {
        /** Whether the back key was taken. */
        boolean onBackKey(boolean longPress);
    }

    private static final BackKeyHandler INSTANCE = new BackKeyHandler();

    private Interceptor interceptor;

    public static BackKeyHandler getInstance() {
        return INSTANCE;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public boolean intercept(boolean longPress) {
        return interceptor != null && interceptor.onBackKey(longPress);
    }
}
