package sqip.internal.verification.server

import sqip.internal.verification.models.ConnectError
import sqip.internal.verification.models.VerificationChallenge
import sqip.internal.verification.models.VerificationStatus

/**
 * The server's state of a verification. Every field has a default so that a body holding only
 * errors still parses.
 */
data class VerificationResponse(
  val status: VerificationStatus = VerificationStatus.UNKNOWN_VERIFICATION_STATUS,
  val token: String = "",
  val challenges: List<VerificationChallenge> = emptyList(),
  override val errors: List<ConnectError>? = null
) : ResponseWithErrors
