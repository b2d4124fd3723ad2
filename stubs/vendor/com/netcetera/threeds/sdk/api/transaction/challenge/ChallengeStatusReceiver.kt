// Stand-in for the 3DS SDK's challenge listener (the real SDK can't be had here).
package com.netcetera.threeds.sdk.api.transaction.challenge

interface ChallengeStatusReceiver {
  fun completed(event: CompletionEvent)
  fun protocolError(event: ProtocolErrorEvent)
  fun runtimeError(event: RuntimeErrorEvent)
  fun timedout()
  fun cancelled()

  class CompletionEvent(val sdkTransactionId: String, val transactionStatus: String)

  class ProtocolErrorEvent(val sdkTransactionId: String, val errorMessage: ErrorMessage)

  class ErrorMessage(val transactionId: String, val errorCode: String, val errorDescription: String, val errorDetails: String?)

  class RuntimeErrorEvent(val errorCode: String?, val errorMessage: String)
}
