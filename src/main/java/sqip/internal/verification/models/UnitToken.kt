package sqip.internal.verification.models

/**
 * Names the seller's unit, such as a location, that the verification is for.
 */
data class UnitToken(val unit_token: String)
