// Stand-in for the 3DS SDK's transaction (the real SDK can't be had here). Only an initialised
// service creates one, which the stand-in service never is.
package com.netcetera.threeds.sdk.api.transaction

import android.app.Activity
import com.netcetera.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver

interface Transaction {
  val authenticationRequestParameters: AuthenticationRequestParameters

  fun doChallenge(activity: Activity, parameters: ChallengeParameters, receiver: ChallengeStatusReceiver, timeoutMinutes: Int)

  fun close()

  class AuthenticationRequestParameters(
    val sdkTransactionId: String,
    val sdkAppId: String,
    val sdkReferenceNumber: String,
    val sdkEphemeralPublicKey: String,
    val deviceData: String,
    val messageVersion: String
  )

  class ChallengeParameters(
    val threeDsServerTransactionId: String,
    val acsTransactionId: String?,
    val acsRefNumber: String?,
    val acsSignedContent: String?
  )
}
