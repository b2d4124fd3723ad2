package sqip.internal.verification.vendor

import android.app.Activity
import sqip.internal.verification.models.NuDataVerificationStatus
import sqip.internal.verification.threeds.ui.UiCustomization

/**
 * Runs a NuData 3DS challenge on [activity] and reports its status to [callback].
 */
internal interface LegacyVerifier {
  fun verify(
    activity: Activity,
    notificationUrl: String,
    uiCustomization: UiCustomization,
    verificationToken: String,
    callback: (NuDataVerificationStatus) -> Unit
  )
}
