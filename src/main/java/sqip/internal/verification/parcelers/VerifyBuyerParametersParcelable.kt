package sqip.internal.verification.parcelers

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import sqip.VerificationParameters

/**
 * Carries the host's [VerificationParameters] to the verification activity in its Intent.
 */
@Parcelize
internal class VerifyBuyerParametersParcelable(val params: VerificationParameters) : Parcelable
