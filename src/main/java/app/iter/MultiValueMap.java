package app.iter;

/** A map from each key to several values; {@link Multimap} is its only use and calls no member. */
public interface MultiValueMap<K, V> {
}
