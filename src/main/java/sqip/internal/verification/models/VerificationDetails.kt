/*
 * Moshi model of a billing contact, an optional total and an intent string; Intent lists STORE and
 * CHARGE.
 */
package sqip.internal.verification.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationDetails(
    val billing_contact: InternalContact,
    val total: InternalMoney?,
    val intent: String
) {
    enum class Intent(val intent: String) {
        STORE("STORE"),
        CHARGE("CHARGE")
    }
}
