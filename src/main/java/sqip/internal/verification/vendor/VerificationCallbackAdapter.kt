/*
 * Turns the outcome of a 3DS challenge into a single ThreeDsVerificationResponse and hands it to
 * the verification callback. The receiver from asChallengeStatusReceiver maps protocol errors,
 * runtime errors and timeouts to Failure responses that carry a FAILED error. It maps completion
 * and cancellation to Success responses carrying a status. Every path, including direct calls to
 * onFailure and onSuccess, goes through finishVerification, which runs cleanupAction before the
 * callback.
 */
package sqip.internal.verification.vendor

import android.content.res.Resources

import sqip.BuyerVerificationResult
import sqip.internal.verification.models.ThreeDsVerificationStatus
import sqip.internal.verification.threeds.transaction.challenge.ChallengeStatusReceiver
import sqip.verifybuyer.R

/** Adapts [ChallengeStatusReceiver] callbacks to a verification callback. */
class VerificationCallbackAdapter(
  private val verificationCallback: (ThreeDsVerificationResponse) -> Unit,
  private val resources: Resources?,
  private val cleanupAction: () -> Unit
) {
  companion object {
    const val TIMEDOUT_CODE = "Timed out"
    const val CANCELED_CODE = "Canceled"

    /**
     * Uses the localized timeout text when resources are available and falls back to the code
     * string otherwise; that text fills both message fields. For example, a null res gives message
     * "Timed out" with code "Timed out".
     */
    fun createTimedoutError(res: Resources?): BuyerVerificationResult.Error {
      val message = res?.getString(R.string.sqip_verify_challenge_timedout_message)
        ?: TIMEDOUT_CODE
      return BuyerVerificationResult.Error(
          BuyerVerificationResult.Error.Code.FAILED,
          message,
          TIMEDOUT_CODE,
          message
      )
    }
  }

  fun onFailure(error: BuyerVerificationResult.Error) {
    finishVerification(error.asResponse())
  }

  fun onSuccess(status: ThreeDsVerificationStatus) {
    finishVerification(status.asResponse())
  }

  fun asChallengeStatusReceiver(): ChallengeStatusReceiver {
    return object : ChallengeStatusReceiver {
      override fun protocolError(protocolErrorEvent: ChallengeStatusReceiver.ProtocolErrorEvent) {
        onFailure(protocolErrorEvent.asError())
      }

      override fun runtimeError(runtimeErrorEvent: ChallengeStatusReceiver.RuntimeErrorEvent) {
        onFailure(runtimeErrorEvent.asError())
      }

      override fun completed(completionEvent: ChallengeStatusReceiver.CompletionEvent) {
        onSuccess(ThreeDsVerificationStatus.COMPLETED)
      }

      override fun timedout() {
        onFailure(createTimedoutError(resources))
      }

      /**
       * Cancellation is reported as Success with status CANCELED, not as a Failure.
       */
      override fun cancelled() {
        onSuccess(ThreeDsVerificationStatus.CANCELED)
      }
    }
  }

  /**
   * Cleanup runs before the callback is invoked, so the response is delivered only after
   * cleanupAction has returned.
   */
  private fun finishVerification(response: ThreeDsVerificationResponse) {
    cleanupAction()
    verificationCallback(response)
  }

  /**
   * The error code is prefixed with "buyer_verification_", so errorCode "101" gives
   * "buyer_verification_101", and a null errorCode gives just "buyer_verification_".
   */
  private fun ChallengeStatusReceiver.RuntimeErrorEvent.asError(): BuyerVerificationResult.Error {
    return BuyerVerificationResult.Error(
        BuyerVerificationResult.Error.Code.FAILED,
        errorMessage,
        "buyer_verification_${errorCode ?: ""}",
        errorMessage
    )
  }

  /**
   * The protocol message's description becomes the error message and its details become the last
   * field, which is empty when the details are null.
   */
  private fun ChallengeStatusReceiver.ProtocolErrorEvent.asError(): BuyerVerificationResult.Error {
    return BuyerVerificationResult.Error(
        BuyerVerificationResult.Error.Code.FAILED,
        errorMessage.errorDescription,
        "buyer_verification_${errorMessage.errorCode}",
        errorMessage.errorDetails ?: ""
    )
  }
}
