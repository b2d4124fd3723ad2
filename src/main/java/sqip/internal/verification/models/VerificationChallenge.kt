/*
 * Moshi-serialized model of one verification challenge: its kind, its progress status, a nullable
 * error, and nullable NuData and Square 3-D Secure payloads that default to null, so JSON may omit
 * those two keys.
 */
package sqip.internal.verification.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerificationChallenge(
    val type: ChallengeType,
    val status: ChallengeStatus,
    val error: ConnectError?,
    val nudata_verification: NuDataVerification? = null,
    val square_three_ds_verification: ThreeDsVerification? = null
) {
    enum class ChallengeType {
        UNKNOWN_CHALLENGE_TYPE,
        @Suppress("EnumEntryName") NUDATA_THREEDS,
        @Suppress("EnumEntryName") SQUARE_THREEDS;
    }

    enum class ChallengeStatus {
        UNKNOWN_CHALLENGE_STATUS,
        PENDING,
        CANCELED,
        COMPLETED;
    }
}
