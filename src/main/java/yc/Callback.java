package yc;

/** Something a component leaves in {@link ad.CallbackRegistry} for later use. */
public interface Callback {
}
