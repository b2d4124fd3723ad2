/*
 * Defines what a verification returns: a Success with its token, or an Error with a Code, a
 * message and debug fields.
 */
package sqip

/**
 * The outcome of a buyer verification, handed to the host's [Callback].
 */
sealed class BuyerVerificationResult {

  data class Success(
    val hasChallengedUser: Boolean,
    val verificationToken: String
  ) : BuyerVerificationResult()

  class Error(
    val code: Code,
    errorMessage: String,
    val debugCode: String,
    val debugMessage: String
  ) : BuyerVerificationResult() {
    val message: String = errorMessage

    /**
     * Error is not a data class, so this writes out each of its fields.
     */
    override fun toString() = "Error(code=$code, message=$message, debugCode=$debugCode, debugMessage=$debugMessage)"

    enum class Code {
      USAGE_ERROR,
      CANCELED,
      NO_NETWORK,
      UNSUPPORTED_SDK_VERSION,
      FAILED
    }
  }
}
