package sqip.internal.verification.vendor

import android.app.Activity
import sqip.BuyerVerificationResult
import sqip.internal.verification.models.ThreeDsVerification
import sqip.internal.verification.models.ThreeDsVerificationStatus
import sqip.internal.verification.threeds.ui.UiCustomization

/**
 * Runs the 3DS challenge of [threeDsVerification] on the activity that [activityProvider] gives,
 * while it is alive, and reports how it ended to [callback].
 */
interface Verifier {
  fun verify(
    activityProvider: () -> Activity?,
    threeDsVerification: ThreeDsVerification,
    uiCustomization: UiCustomization,
    verificationToken: String,
    callback: (ThreeDsVerificationResponse) -> Unit
  )
}

/**
 * Cancellation also becomes a Success, carrying the CANCELED status.
 */
fun ThreeDsVerificationStatus.asResponse() = ThreeDsVerificationResponse.Success(this)

fun BuyerVerificationResult.Error.asResponse() = ThreeDsVerificationResponse.Failure(this)
