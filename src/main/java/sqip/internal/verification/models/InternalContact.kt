/*
 * Holds the same nine fields as the public Contact, under camelCase names.
 */
package sqip.internal.verification.models

data class InternalContact(
    val givenName: String,
    val familyName: String?,
    val email: String?,
    val phone: String?,
    val addressLines: List<String>?,
    val city: String?,
    val region: String?,
    val postalCode: String?,
    val countryCode: String?
)
