/*
 * Declares Multimap as a MultiValueMap with the same key and value types, adding no members of its
 * own.
 */
package app.iter;

public interface Multimap<K, V> extends MultiValueMap<K, V> {

}
