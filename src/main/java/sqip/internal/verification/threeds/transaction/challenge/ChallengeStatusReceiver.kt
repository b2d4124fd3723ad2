/*
 * Defines the callbacks through which a 3DS challenge reports how it ended, with the data each
 * kind of ending carries.
 */
package sqip.internal.verification.threeds.transaction.challenge

/**
 * Receives how a 3DS challenge ended; exactly one method is called per challenge.
 */
interface ChallengeStatusReceiver {
  fun completed(completionEvent: CompletionEvent)

  fun protocolError(protocolErrorEvent: ProtocolErrorEvent)

  fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)

  /**
   * Timeouts and cancellations come with no event object, so no transaction id arrives with them.
   */
  fun timedout()

  fun cancelled()

  data class CompletionEvent(
    val sdkTransactionId: String,
    val transactionStatus: String
  )

  data class ProtocolErrorEvent(
    val sdkTransactionId: String,
    val errorMessage: ErrorMessage
  )

  data class ErrorMessage(
    val transactionId: String,
    val errorCode: String,
    val errorDescription: String,
    val errorDetails: String?
  )

  /**
   * Unlike the protocol error, a runtime error may lack a code and carries no transaction id.
   */
  data class RuntimeErrorEvent(
    val errorCode: String?,
    val errorMessage: String
  )
}
