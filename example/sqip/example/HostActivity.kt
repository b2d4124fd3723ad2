/*
 * Starts a buyer verification as soon as it is created and keeps what comes back. onCreate sets
 * the application id and the server URL property before calling verify, because the SDK's server
 * client reads that property when it is first built. onActivityResult routes the reply for
 * VERIFY_REQUEST back through BuyerVerification.
 */
package sqip.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import sqip.BuyerAction
import sqip.BuyerVerification
import sqip.BuyerVerificationResult
import sqip.Contact
import sqip.CurrencyCode
import sqip.InAppPaymentsSdk
import sqip.Money
import sqip.SquareIdentifier
import sqip.VerificationParameters

/**
 * The shortest host app: it verifies a buyer when it opens and prints the result. Its Intent may
 * carry the server's URL and other VerificationParameters.
 */
class HostActivity : Activity() {
  /**
   * Null until the SDK's callback runs; AndroidHost.verify reads it with !!.
   */
  var result: BuyerVerificationResult? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    InAppPaymentsSdk.squareApplicationId = "sq0idp-example-app"
    // Throws if the Intent has no SERVER_URL extra.
    System.setProperty("sqip.serverUrl", intent.getStringExtra(SERVER_URL)!!)
    // Without a PARAMETERS extra, a Charge of Money(1000, USD) is verified.
    val parameters = intent.getParcelableExtra(PARAMETERS) ?: VerificationParameters(
        paymentSourceId = "cnon:card-nonce-ok",
        action = BuyerAction.Charge(Money(1000, CurrencyCode.USD)),
        squareIdentifier = SquareIdentifier.LocationToken("LOCATION_ID"),
        contact = Contact(given_name = "Ada", family_name = "Lovelace", city = "London", country_code = "GB")
    )
    BuyerVerification.verify(this, parameters, VERIFY_REQUEST)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == VERIFY_REQUEST) {
      BuyerVerification.handleActivityResult(data) {
        result = it
        println("Buyer verification result: $it")
      }
    }
  }

  companion object {
    const val SERVER_URL = "SERVER_URL"
    const val PARAMETERS = "PARAMETERS"
    const val VERIFY_REQUEST = 7
  }
}
