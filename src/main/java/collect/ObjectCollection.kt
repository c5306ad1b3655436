/*
 * Abstract base for mutable collections whose elements are typed as Any.
 */
package collect

abstract class ObjectCollection : MutableCollection<Any>
