package datasource

/** Turns a result of type T into an R. */
interface Mapper<T, R> {
    fun apply(t: T): R
}
