/*
 * Sends the three buyer-verification requests (create, update and authenticate) through
 * SquareThreeDsService. Each request carries the SDK's application id and is sent with the
 * injected speleoId. Every request passes through enqueueCall, which returns a NO_NETWORK error
 * when offline; otherwise it cancels any call still in flight, records the new call as active, and
 * enqueues it with a NetworkVerificationCallback that maps the result. One instance holds a single
 * active call, so starting any request cancels an earlier one that is still running, and cancel()
 * stops it.
 */
package sqip.internal.verification.server

import android.content.res.Resources
import com.squareup.moshi.JsonAdapter
import retrofit2.Call
import sqip.BuyerVerificationResult.Error
import sqip.InAppPaymentsSdk
import sqip.VerificationParameters
import sqip.internal.DeviceInfo
import sqip.internal.NetworkMonitor
import sqip.internal.R
import sqip.internal.verification.convertToDetails
import sqip.internal.verification.convertToUniversalToken
import sqip.internal.verification.models.ChallengeUpdate
import sqip.internal.verification.models.ConnectErrorResponse
import sqip.internal.verification.models.SdkInfo
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
internal class RealSquareThreeDsClient @Inject constructor(
  private val verificationErrorConverter: JsonAdapter<ConnectErrorResponse>,
  private val squareThreeDsService: SquareThreeDsService,
  private val networkMonitor: NetworkMonitor,
  private val resources: Resources,
  private val deviceInfo: DeviceInfo,
  @param:Named("speleoId") private val speleoId: String
) : SquareThreeDsClient {
  /**
   * This is replaced on every enqueued call and cleared only by cancel(), so a call that completed
   * normally stays referenced until the next request or cancel.
   */
  private var activeNetworkCall: Call<*>? = null

  override fun createVerification(
    params: VerificationParameters,
    callback: (SquareThreeDsClient.NetworkResponse<VerificationResponse>) -> Unit
  ) {
    enqueueCall(callback) {
      // The request is built inside the createCall lambda, so the device info is captured and the
      // parameters are converted only after the network check passes.
      val request = CreateVerificationRequest(
          client_id = InAppPaymentsSdk.squareApplicationId,
          universal_token = params.squareIdentifier.convertToUniversalToken(),
          payment_source = params.paymentSourceId,
          verification_details = params.convertToDetails(),
          device_profile = deviceInfo.captureDeviceInfo()
      )
      squareThreeDsService.createVerifyBuyerToken(request, speleoId)
    }
  }

  override fun updateVerification(
    token: String,
    challengeUpdates: List<ChallengeUpdate>,
    callback: (SquareThreeDsClient.NetworkResponse<VerificationResponse>) -> Unit
  ) {
    enqueueCall(callback) {
      // The token is sent twice, once as the service's first argument and once in the body as
      // verification_token.
      val request = UpdateVerificationRequest(
          client_id = InAppPaymentsSdk.squareApplicationId,
          verification_token = token,
          challenge_update_data = challengeUpdates
      )
      squareThreeDsService.updateVerifyBuyerToken(
          token,
          request,
          speleoId)
    }
  }

  override fun authenticate(
    token: String,
    sdkInfo: SdkInfo,
    protocolVersion: String,
    callback: (SquareThreeDsClient.NetworkResponse<ThreeDsAuthenticateResponse>) -> Unit
  ) {
    enqueueCall(callback) {
      // For authentication, the verification token travels in the body as source_id.
      val request = ThreeDsAuthenticateRequest(
          client_id = InAppPaymentsSdk.squareApplicationId,
          source_id = token,
          device_data = sdkInfo
      )
      squareThreeDsService.authenticate(
          token,
          request,
          speleoId)
    }
  }

  private fun <T : ResponseWithErrors> enqueueCall(
    callback: (SquareThreeDsClient.NetworkResponse<T>) -> Unit,
    createCall: () -> Call<T>
  ) {
    // check network before making request
    if (!networkMonitor.isConnected()) {
      // The same localized text serves as both the user message and the debug message, and the
      // debug code becomes "buyer_verification_no_network".
      resources.getString(
          R.string.sqip_error_message_no_network)
          .let {
            // In this offline case the callback runs synchronously, before enqueueCall returns and
            // without any call being created.
            callback(
                Error(
                    code = Error.Code.NO_NETWORK,
                    errorMessage = it,
                    debugCode = "buyer_verification_${Error.Code.NO_NETWORK.name.toLowerCase(
                        Locale.US)}",
                    debugMessage = it)
                    .asNetworkResponse())
          }
      return
    }

    // cancel any active network request before making a new one
    activeNetworkCall?.cancel()

    // A cancelled earlier call reaches onFailure with isCanceled set, so
    // NetworkVerificationCallback drops it and that caller receives no response.
    createCall().also { call ->
      activeNetworkCall = call
      call.enqueue(NetworkVerificationCallback(callback, resources,
          verificationErrorConverter))
    }
  }

  override fun cancel() {
    // A call cancelled here never invokes its callback; clearing the field keeps a later request
    // from cancelling the call again.
    activeNetworkCall?.cancel()
    activeNetworkCall = null
  }
}
