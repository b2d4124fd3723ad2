package sqip.internal.verification.vendor

import sqip.BuyerVerificationResult
import sqip.internal.verification.models.ThreeDsVerificationStatus

/**
 * Cancellation also becomes a Success, carrying the CANCELED status.
 */
fun ThreeDsVerificationStatus.asResponse() = ThreeDsVerificationResponse.Success(this)

fun BuyerVerificationResult.Error.asResponse() = ThreeDsVerificationResponse.Failure(this)
