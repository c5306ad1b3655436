package callback;

/** A one-step callback that maps a value to a result (the stats SDK answers its init with 200). */
public interface Callback<T, R> {
    R apply(T t);
}
