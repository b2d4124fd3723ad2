/*
 * Defines the parcelable inputs to a verification. Each sealed parent leaves @Parcelize to its
 * subclasses, so a new subtype needs the annotation, or its own Parcelable code, to travel in an
 * Intent.
 */
package sqip

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What to verify: the buyer's payment source, the action they take, where, and who they are.
 */
@Parcelize
data class VerificationParameters(
  val paymentSourceId: String,
  val action: BuyerAction,
  val squareIdentifier: SquareIdentifier,
  val contact: Contact
) : Parcelable

sealed class BuyerAction : Parcelable {
  @Parcelize
  data class Charge(val money: Money) : BuyerAction()

  @Parcelize
  data object Store : BuyerAction()
}

sealed class SquareIdentifier : Parcelable {
  @Parcelize
  data class LocationToken(val tokenId: String) : SquareIdentifier()
}

@Parcelize
data class Money(
  val amount: Int,
  val currencyCode: CurrencyCode
) : Parcelable

enum class CurrencyCode {
  AUD, CAD, EUR, GBP, JPY, USD;

  /**
   * Returns the enum name, so USD gives "USD".
   */
  val code: String get() = name
}

/**
 * Only given_name is required; every other field defaults to null.
 */
@Parcelize
data class Contact(
  val given_name: String,
  val family_name: String? = null,
  val email: String? = null,
  val phone: String? = null,
  val address_lines: List<String>? = null,
  val city: String? = null,
  val region: String? = null,
  val postal_code: String? = null,
  val country_code: String? = null
) : Parcelable
