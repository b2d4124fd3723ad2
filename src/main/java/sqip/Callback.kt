package sqip

/**
 * Receives the result of an SDK call.
 */
fun interface Callback<T> {
  fun onResult(result: T)
}
