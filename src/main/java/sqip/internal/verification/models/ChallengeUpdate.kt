package sqip.internal.verification.models

import sqip.internal.verification.models.VerificationChallenge.ChallengeType

/**
 * The outcome of one challenge, sent to the server with its verification payload.
 */
data class ChallengeUpdate(
    val challenge_type: ChallengeType,
    val nudata_verification: NuDataVerification? = null,
    val square_three_ds_verification: ThreeDsVerification? = null
)
