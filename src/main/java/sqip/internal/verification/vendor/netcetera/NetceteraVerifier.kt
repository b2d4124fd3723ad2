/*
 * Runs a 3DS verification through ThreeDS2Service. It initializes the service, logs the service's
 * security warnings, opens a transaction for the directory server and message version it was
 * given, and sends the transaction's device parameters to the server's authenticate call. The
 * trans status in the answer decides the outcome: C starts the SDK challenge on the current
 * activity, Y or A report COMPLETED, and any other status reports FAILED. Every outcome goes
 * through one VerificationCallbackAdapter, whose cleanup closes the transaction if one was opened.
 * Challenge events reach the event logger before the adapter, and exceptions in the setup or in
 * the success branch become failures through guarded.
 */
package sqip.internal.verification.vendor.netcetera

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import com.netcetera.threeds.sdk.ThreeDS2Service
import com.netcetera.threeds.sdk.api.transaction.Transaction
import com.netcetera.threeds.sdk.api.transaction.challenge.ChallengeStatusReceiver as SdkReceiver
import com.netcetera.threeds.sdk.api.ui.UiCustomization as SdkUiCustomization
import javax.inject.Inject
import sqip.internal.verification.models.SdkInfo
import sqip.internal.verification.models.ThreeDsVerification
import sqip.internal.verification.models.ThreeDsVerificationStatus
import sqip.internal.verification.server.SquareThreeDsClient.NetworkResponse
import sqip.internal.verification.server.SquareThreeDsClient
import sqip.internal.verification.server.ThreeDsAuthenticateResponse.TransStatus
import sqip.internal.verification.threeds.security.Warning
import sqip.internal.verification.threeds.transaction.challenge.ChallengeStatusReceiver
import sqip.internal.verification.threeds.ui.UiCustomization
import sqip.internal.verification.toError
import sqip.internal.verification.vendor.ThreeDsVerificationResponse
import sqip.internal.verification.vendor.VerificationCallbackAdapter
import sqip.internal.verification.vendor.Verifier
import sqip.internal.verification.vendor.VerifierEventLogger

/**
 * Runs a SQUARE_THREEDS challenge with the 3DS SDK: the SDK's device data goes to the server's
 * authenticate call, and the challenge that the answer asks for runs on the activity.
 */
internal class NetceteraVerifier @Inject constructor(
  private val context: Context,
  private val squareThreeDsClient: SquareThreeDsClient,
  private val eventLogger: VerifierEventLogger,
  private val resources: Resources
) : Verifier {

  override fun verify(
    activityProvider: () -> Activity?,
    threeDsVerification: ThreeDsVerification,
    uiCustomization: UiCustomization,
    verificationToken: String,
    callback: (ThreeDsVerificationResponse) -> Unit
  ) {
    // Set before anything is logged in this call, so the warnings, errors and responses logged
    // below are recorded under this token.
    eventLogger.verificationToken = verificationToken
    // A var, because the adapter's cleanup lambda reads it only when cleanup runs; if
    // createTransaction has not succeeded by then it is still null and nothing is closed.
    var transaction: Transaction? = null
    val adapter = VerificationCallbackAdapter(callback, resources) { transaction?.close() }
    guarded(adapter) {
      val service = ThreeDS2Service
      service.initialize(context, DirectoryServers.createConfig(context), null, uiCustomization.toSdk())
      // Warning.Severity.valueOf throws IllegalArgumentException for an SDK severity name with no
      // matching constant, and guarded turns that into a failure.
      eventLogger.logSecurityWarnings(service.warnings.map {
        Warning(it.id, it.message, Warning.Severity.valueOf(it.severity.name))
      })
      val started = service.createTransaction(
          threeDsVerification.directory_server_id, threeDsVerification.message_version)
      transaction = started
      val parameters = started.authenticationRequestParameters
      val sdkInfo = SdkInfo(
          sdk_trans_id = parameters.sdkTransactionId,
          sdk_app_id = parameters.sdkAppId,
          sdk_reference_number = parameters.sdkReferenceNumber,
          sdk_ephem_pub_key = parameters.sdkEphemeralPublicKey,
          device_data = parameters.deviceData
      )
      // Sends the message version that the transaction reports, not the one from
      // threeDsVerification.
      squareThreeDsClient.authenticate(verificationToken, sdkInfo, parameters.messageVersion) { response ->
        when (response) {
          is NetworkResponse.Failure -> {
            // Not wrapped in guarded, so an exception thrown here would reach the client's caller.
            eventLogger.logAuthenticationError(response.error)
            adapter.onFailure(response.error)
          }
          is NetworkResponse.Success -> guarded(adapter) {
            val answer = response.response
            eventLogger.serverTransactionId = answer.three_ds_server_trans_id
            eventLogger.logAuthenticationResponse(answer)
            when (answer.three_ds_trans_status) {
              // The activity is looked up only when the answer arrives; if it is gone,
              // checkNotNull throws IllegalStateException, which guarded reports as a failure.
              TransStatus.C -> started.doChallenge(
                  checkNotNull(activityProvider()) { "The verification activity is gone" },
                  Transaction.ChallengeParameters(
                      answer.three_ds_server_trans_id, answer.acs_trans_id,
                      answer.acs_reference_number, answer.acs_signed_content
                  ),
                  forwardTo(eventLogger.asChallengeStatusReceiver(), adapter.asChallengeStatusReceiver()),
                  CHALLENGE_TIMEOUT_MINUTES
              )
              // Only Y and A count as completed.
              TransStatus.Y, TransStatus.A -> adapter.onSuccess(ThreeDsVerificationStatus.COMPLETED)
              else -> adapter.onSuccess(ThreeDsVerificationStatus.FAILED)
            }
          }
        }
      }
    }
  }

  /**
   * Catches Exception only, so Errors such as OutOfMemoryError pass through.
   */
  private fun guarded(adapter: VerificationCallbackAdapter, block: () -> Unit) {
    try {
      block()
    } catch (e: Exception) {
      eventLogger.logException(e)
      adapter.onFailure(e.toError(resources))
    }
  }

  /**
   * Each button customization is stored under its button type's enum name; the toolbar gets
   * colours only, with no font.
   */
  private fun UiCustomization.toSdk() = SdkUiCustomization().also { sdk ->
    buttonCustomizations.forEach {
      sdk.buttons[it.buttonType.name] = SdkUiCustomization.Colors(it.backgroundColor, it.textColor, it.fontFamily)
    }
    sdk.toolbar = SdkUiCustomization.Colors(toolbarCustomization.backgroundColor, toolbarCustomization.textColor)
    sdk.toolbarHeaderText = toolbarCustomization.headerText
    sdk.labelTextColor = labelCustomization.textColor
    sdk.labelHeadingTextColor = labelCustomization.headingTextColor
  }

  /**
   * Hands each of the SDK's challenge events to every receiver, in order.
   */
  private fun forwardTo(vararg receivers: ChallengeStatusReceiver) = object : SdkReceiver {
    // Each receiver gets its own converted event. Because the logger comes first in forwardTo's
    // arguments, an event is logged before the adapter reports it and runs cleanup.
    override fun completed(event: SdkReceiver.CompletionEvent) = receivers.forEach {
      it.completed(ChallengeStatusReceiver.CompletionEvent(event.sdkTransactionId, event.transactionStatus))
    }

    override fun protocolError(event: SdkReceiver.ProtocolErrorEvent) = receivers.forEach {
      val message = event.errorMessage
      it.protocolError(ChallengeStatusReceiver.ProtocolErrorEvent(
          event.sdkTransactionId,
          ChallengeStatusReceiver.ErrorMessage(
              message.transactionId, message.errorCode, message.errorDescription, message.errorDetails)
      ))
    }

    override fun runtimeError(event: SdkReceiver.RuntimeErrorEvent) = receivers.forEach {
      it.runtimeError(ChallengeStatusReceiver.RuntimeErrorEvent(event.errorCode, event.errorMessage))
    }

    override fun timedout() = receivers.forEach { it.timedout() }

    override fun cancelled() = receivers.forEach { it.cancelled() }
  }

  private companion object {
    const val CHALLENGE_TIMEOUT_MINUTES = 5
  }
}
