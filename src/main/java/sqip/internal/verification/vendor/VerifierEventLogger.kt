/*
 * Records 3DS lifecycle events through EventLogger: security warnings, the authentication
 * response, authentication errors, exceptions, and each challenge outcome through its own
 * ChallengeStatusReceiver. That receiver only logs and reports no result. verificationToken and
 * serverTransactionId are lateinit, so callers must assign them before any method that reads them
 * runs. Every error event goes through logError, which attaches the token and the time elapsed
 * since this logger was constructed.
 */
package sqip.internal.verification.vendor

import android.content.res.Resources

import javax.inject.Inject

import sqip.BuyerVerificationResult
import sqip.internal.event.EventLogger
import sqip.internal.event.IapEvent.BuyerVerification.ThreeDSAuthenticationRequestCompleted
import sqip.internal.event.IapEvent.BuyerVerification.ThreeDSChallengeCompleted
import sqip.internal.event.IapEvent.BuyerVerification.ThreeDSError
import sqip.internal.event.IapEvent.BuyerVerification.ThreeDSSecurityWarning
import sqip.internal.verification.models.VerificationChallenge
import sqip.internal.verification.server.ThreeDsAuthenticateResponse
import sqip.internal.verification.threeds.security.Warning
import sqip.internal.verification.threeds.transaction.challenge.ChallengeStatusReceiver
import sqip.verifybuyer.R

/**
 * Logs 3DS events and provides a [ChallengeStatusReceiver] that reports challenge outcomes.
 */
class VerifierEventLogger @Inject constructor(
  private val eventLogger: EventLogger,
  private val resources: Resources
) {

  /**
   * Read by logAuthenticationResponse, by every error log and by the receiver's completed
   * callback. Reading it before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var verificationToken: String
  /**
   * Read only by the receiver's completed callback, so it must be set before a challenge
   * completes.
   */
  lateinit var serverTransactionId: String
  /**
   * Captured once, at construction, so each reported duration is measured from when this logger
   * was created, not from any later call.
   */
  private val verificationStartTime = System.currentTimeMillis()

  /**
   * Logs each security warning as an event.
   */
  fun logSecurityWarnings(warnings: List<Warning>) {
    warnings.forEach {
      eventLogger.log(ThreeDSSecurityWarning(it.id, it.message, it.severity.name))
    }
  }

  fun logAuthenticationResponse(response: ThreeDsAuthenticateResponse) {
    eventLogger.log(
        ThreeDSAuthenticationRequestCompleted(
            threeDsTransactionStatus = response.three_ds_trans_status.value,
            challengeType = VerificationChallenge.ChallengeType.SQUARE_THREEDS.name,
            verificationToken = verificationToken,
            threeDsServerTransactionId = response.three_ds_server_trans_id
        )
    )
  }

  fun logAuthenticationError(error: BuyerVerificationResult.Error) {
    // The code is logged as the string form of the error's code.
    logError(error.code.toString(), error.message)
  }

  fun logException(e: Exception) {
    logw("Exception in 3DS SDK", e)
    // The exception's simple class name serves as the code. For example, an IllegalStateException
    // with no message logs code "IllegalStateException" with an empty description.
    logError(e::class.java.simpleName, e.message ?: "")
  }

  private fun logError(
    code: String,
    description: String
  ) {
    logw("Verification Error [$code - $description]")
    eventLogger.log(
        ThreeDSError(
            errorCode = code,
            errorDescription = description,
            duration = getDuration(),
            verificationToken = verificationToken
        )
    )
  }

  // Intentionally a no-op.
  private fun logw(
    message: String,
    e: Exception = Exception()
  ) {
  }

  /**
   * Elapsed milliseconds since construction. For example, a logger built at 1000 ms that logs an
   * error at 4500 ms reports 3500.
   */
  private fun getDuration() = System.currentTimeMillis() - verificationStartTime

  private companion object {
    private const val CANCELED_CODE = "Canceled"
    private const val TIMEDOUT_CODE = "Timed out"
  }

  /** A [ChallengeStatusReceiver] that logs and monitors events coming from 3DS. */
  fun asChallengeStatusReceiver(): ChallengeStatusReceiver {
    return object : ChallengeStatusReceiver {
      override fun completed(completionEvent: ChallengeStatusReceiver.CompletionEvent) {
        eventLogger.log(
            ThreeDSChallengeCompleted(
                transactionStatus = completionEvent.transactionStatus,
                challengeType = VerificationChallenge.ChallengeType.SQUARE_THREEDS.name,
                verificationToken = verificationToken,
                threeDsServerTransactionId = serverTransactionId
            )
        )
      }

      override fun protocolError(protocolErrorEvent: ChallengeStatusReceiver.ProtocolErrorEvent) {
        logError(
            protocolErrorEvent.errorMessage.errorCode,
            protocolErrorEvent.errorMessage.errorDescription
        )
      }

      override fun runtimeError(runtimeErrorEvent: ChallengeStatusReceiver.RuntimeErrorEvent) {
        // A null runtime error code is logged as an empty string.
        logError(runtimeErrorEvent.errorCode ?: "", runtimeErrorEvent.errorMessage)
      }

      override fun timedout() {
        // Timeout and cancellation are both logged as errors, with fixed codes and localized
        // descriptions taken from resources.
        logError(
            TIMEDOUT_CODE,
            resources.getString(R.string.sqip_verify_challenge_timedout_message)
        )
      }

      override fun cancelled() {
        logError(
            CANCELED_CODE,
            resources.getString(R.string.sqip_verify_challenge_cancelled_message)
        )
      }
    }
  }
}
