/*
 * Wraps the server's verification calls behind callbacks that receive either a parsed response or
 * a public Error, so the interface's signatures expose no HTTP types. The extension functions at
 * the end build those two wrappers.
 */
package sqip.internal.verification.server

import sqip.BuyerVerificationResult.Error
import sqip.VerificationParameters
import sqip.internal.verification.models.ChallengeUpdate
import sqip.internal.verification.models.SdkInfo

/**
 * The verification server's calls; each answers its callback once.
 */
internal interface SquareThreeDsClient {
  fun createVerification(
    params: VerificationParameters,
    callback: (NetworkResponse<VerificationResponse>) -> Unit
  )

  fun updateVerification(
    token: String,
    challengeUpdates: List<ChallengeUpdate>,
    callback: (NetworkResponse<VerificationResponse>) -> Unit
  )

  fun authenticate(
    token: String,
    sdkInfo: SdkInfo,
    protocolVersion: String,
    callback: (NetworkResponse<ThreeDsAuthenticateResponse>) -> Unit
  )

  fun cancel()

  sealed class NetworkResponse<out T> {
    data class Success<T>(val response: T) : NetworkResponse<T>()
    // Nothing, together with the out variance, lets one Failure stand for a NetworkResponse of any
    // type.
    data class Failure(val error: Error) : NetworkResponse<Nothing>()
  }
}

/**
 * Only types that can carry server errors are wrapped as Success.
 */
internal fun <T : ResponseWithErrors> T.asNetworkResponse() = SquareThreeDsClient.NetworkResponse.Success(this)

internal fun Error.asNetworkResponse() = SquareThreeDsClient.NetworkResponse.Failure(this)
