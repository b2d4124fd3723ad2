package sqip.internal.verification.vendor

import sqip.BuyerVerificationResult
import sqip.internal.verification.models.ThreeDsVerificationStatus

/**
 * How a 3DS verification ended: a status to send to the server, or an error for the host.
 */
sealed class ThreeDsVerificationResponse {
  data class Success(val response: ThreeDsVerificationStatus) : ThreeDsVerificationResponse()
  data class Failure(val error: BuyerVerificationResult.Error) : ThreeDsVerificationResponse()
}
