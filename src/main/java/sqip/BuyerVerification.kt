package sqip

import android.app.Activity
import android.content.Intent
import sqip.internal.verification.BuyerVerificationActivity

/**
 * The host app's way in: [verify] opens the verification screen, and the host hands what its
 * activity gets back in onActivityResult for that request code to [handleActivityResult].
 */
object BuyerVerification {
  @JvmStatic
  fun verify(activity: Activity, parameters: VerificationParameters, requestCode: Int) {
    BuyerVerificationActivity.start(activity, parameters, requestCode)
  }

  @JvmStatic
  fun handleActivityResult(data: Intent?, callback: Callback<BuyerVerificationResult>) {
    BuyerVerificationActivity.onActivityResult(data, callback)
  }
}
