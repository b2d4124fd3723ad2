/*
 * Defines the body that sends challenge outcomes to an existing verification.
 */
package sqip.internal.verification.server

import sqip.internal.verification.models.ChallengeUpdate

data class UpdateVerificationRequest(
  val client_id: String,
  val verification_token: String,
  val challenge_update_data: List<ChallengeUpdate>
)
