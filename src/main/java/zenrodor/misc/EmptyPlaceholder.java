/*
 * Declares an empty public class with no fields or methods.
 */
package zenrodor.misc;

public class EmptyPlaceholder {
}
