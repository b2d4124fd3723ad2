/*
 * Analytics events as flat maps. Each subclass passes its arguments as key–value pairs, and the
 * base class puts the event's simple class name under "event" ahead of them. The nesting objects
 * only group the classes in code, and nothing of them reaches the map. EventLogger.log stores
 * these values with a "time" entry added and uploads them in batches.
 */
package sqip.internal.event

/**
 * An analytics event: its name is its class's simple name, and its values are the arguments it was
 * built with.
 */
sealed class IapEvent(vararg values: Pair<String, Any?>) {
  /**
   * For example, BuyerVerificationSuccess(true, 1200) gives {event=BuyerVerificationSuccess,
   * challenged=true, duration=1200}. mapOf keeps the last of any duplicate keys, so an argument
   * keyed "event" would replace the name.
   */
  val values: Map<String, Any?> = mapOf("event" to javaClass.simpleName, *values)

  object CardEntry {
    // Takes no arguments, so its map holds only its name.
    object ConfigurationChange : IapEvent()
  }

  object BuyerVerification {
    /**
     * The keys here are snake_case whatever the parameter names; missingContactFields goes in as
     * one string.
     */
    class BuyerVerificationStarted(
      action: String,
      amount: Int,
      currency: String?,
      locationId: String?,
      missingContactFields: String
    ) : IapEvent(
      "action" to action, "amount" to amount, "currency" to currency, "location_id" to locationId,
      "missing_contact_fields" to missingContactFields
    )

    class BuyerVerificationSuccess(challenged: Boolean, duration: Long) :
      IapEvent("challenged" to challenged, "duration" to duration)

    class BuyerVerificationError(code: String, message: String, duration: Long) :
      IapEvent("code" to code, "message" to message, "duration" to duration)

    class BuyerVerificationCancel(duration: Long) : IapEvent("duration" to duration)

    class BuyerVerificationChallengePending(completed: Int, total: Int) :
      IapEvent("completed_challenges" to completed, "total_challenges" to total)

    /**
     * This class and NuDataChallengeCompleted build the same keys, so only the "event" entry tells
     * them apart.
     */
    class NuDataAuthenticationRequestCompleted(
      transactionStatus: String,
      challengeType: String,
      verificationToken: String
    ) : IapEvent(
      "transaction_status" to transactionStatus, "challenge_type" to challengeType,
      "verification_token" to verificationToken
    )

    class NuDataChallengeCompleted(
      transactionStatus: String,
      challengeType: String,
      verificationToken: String
    ) : IapEvent(
      "transaction_status" to transactionStatus, "challenge_type" to challengeType,
      "verification_token" to verificationToken
    )

    class NuDataError(errorCode: String, errorDescription: String, verificationToken: String) : IapEvent(
      "error_code" to errorCode, "error_description" to errorDescription,
      "verification_token" to verificationToken
    )

    /**
     * The 3DS status goes under the same "transaction_status" key that the NuData events use.
     */
    class ThreeDSAuthenticationRequestCompleted(
      threeDsTransactionStatus: String,
      challengeType: String,
      verificationToken: String,
      threeDsServerTransactionId: String
    ) : IapEvent(
      "transaction_status" to threeDsTransactionStatus, "challenge_type" to challengeType,
      "verification_token" to verificationToken, "server_transaction_id" to threeDsServerTransactionId
    )

    class ThreeDSChallengeCompleted(
      transactionStatus: String,
      challengeType: String,
      verificationToken: String,
      threeDsServerTransactionId: String
    ) : IapEvent(
      "transaction_status" to transactionStatus, "challenge_type" to challengeType,
      "verification_token" to verificationToken, "server_transaction_id" to threeDsServerTransactionId
    )

    /**
     * Unlike NuDataError, it also carries a duration.
     */
    class ThreeDSError(
      errorCode: String,
      errorDescription: String,
      duration: Long,
      verificationToken: String
    ) : IapEvent(
      "error_code" to errorCode, "error_description" to errorDescription, "duration" to duration,
      "verification_token" to verificationToken
    )

    class ThreeDSSecurityWarning(id: String, message: String, severity: String) :
      IapEvent("id" to id, "message" to message, "severity" to severity)
  }
}
