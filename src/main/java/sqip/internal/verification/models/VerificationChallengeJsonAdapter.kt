/*
 * Converts VerificationChallenge to and from JSON, handing each field's value to its own Moshi
 * adapter, which is obtained once when the adapter is built. While reading, a bit mask records
 * which defaulted fields were present. When both were present, the primary constructor is called
 * directly. Otherwise a constructor that takes the mask is looked up by reflection, cached, and
 * used so that Kotlin applies the defaults. Writing always emits all five keys in a fixed order.
 */
package sqip.internal.verification.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VerificationChallengeJsonAdapter(moshi: Moshi) : JsonAdapter<VerificationChallenge>() {
  /**
   * The order of these names fixes the index that selectName returns: 0 is type and 4 is
   * square_three_ds_verification.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "status", "error",
      "nudata_verification", "square_three_ds_verification")

  private val challengeTypeAdapter: JsonAdapter<VerificationChallenge.ChallengeType> =
      moshi.adapter(VerificationChallenge.ChallengeType::class.java, emptySet(), "type")

  private val challengeStatusAdapter: JsonAdapter<VerificationChallenge.ChallengeStatus> =
      moshi.adapter(VerificationChallenge.ChallengeStatus::class.java, emptySet(), "status")

  private val nullableConnectErrorAdapter: JsonAdapter<ConnectError> =
      moshi.adapter(ConnectError::class.java, emptySet(), "error")

  private val nullableNuDataVerificationAdapter: JsonAdapter<NuDataVerification> =
      moshi.adapter(NuDataVerification::class.java, emptySet(), "nudata_verification")

  private val nullableThreeDsVerificationAdapter: JsonAdapter<ThreeDsVerification> =
      moshi.adapter(ThreeDsVerification::class.java, emptySet(), "square_three_ds_verification")

  /**
   * Volatile so that a constructor cached by one thread is visible to the others; a race costs
   * only a repeated lookup.
   */
  @Volatile
  private var constructorRef: Constructor<VerificationChallenge>? = null

  override fun toString(): String = "GeneratedJsonAdapter(VerificationChallenge)"

  override fun fromJson(reader: JsonReader): VerificationChallenge {
    var type: VerificationChallenge.ChallengeType? = null
    var status: VerificationChallenge.ChallengeStatus? = null
    var error: ConnectError? = null
    var nudata_verification: NuDataVerification? = null
    var square_three_ds_verification: ThreeDsVerification? = null
    // All bits start set, meaning "use default"; bit value 8 belongs to nudata_verification and 16
    // to square_three_ds_verification.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values are skipped rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a required field fails here, while an absent key fails later
        // as a missing property.
        0 -> type = challengeTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("type", "type", reader)
        1 -> status = challengeStatusAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("status", "status", reader)
        // error has no default, so it takes no mask bit; when the key is absent it simply stays
        // null.
        2 -> error = nullableConnectErrorAdapter.fromJson(reader)
        3 -> {
          nudata_verification = nullableNuDataVerificationAdapter.fromJson(reader)
          mask = mask and (8.inv())
        }
        4 -> {
          square_three_ds_verification = nullableThreeDsVerificationAdapter.fromJson(reader)
          mask = mask and (16.inv())
        }
      }
    }
    reader.endObject()
    // -1 with bits 8 and 16 cleared is -25, so both defaulted keys were present. If only
    // nudata_verification appears, the mask is -9 and the reflective path runs.
    if (mask == -25) {
      return VerificationChallenge(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          status = status ?: throw Util.missingProperty("status", "status", reader),
          error = error,
          nudata_verification = nudata_verification,
          square_three_ds_verification = square_three_ds_verification
      )
    }
    // The signature is the five properties, then the Int mask, then the default-constructor
    // marker, whose slot receives null below.
    val localConstructor: Constructor<VerificationChallenge> = this.constructorRef ?:
        VerificationChallenge::class.java.getDeclaredConstructor(VerificationChallenge.ChallengeType::class.java,
        VerificationChallenge.ChallengeStatus::class.java, ConnectError::class.java,
        NuDataVerification::class.java, ThreeDsVerification::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        type ?: throw Util.missingProperty("type", "type", reader),
        status ?: throw Util.missingProperty("status", "status", reader),
        error,
        nudata_verification,
        square_three_ds_verification,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: VerificationChallenge?) {
    // A null value is rejected here; callers must wrap the adapter with nullSafe() to write nulls.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    challengeTypeAdapter.toJson(writer, value_.type)
    writer.name("status")
    challengeStatusAdapter.toJson(writer, value_.status)
    writer.name("error")
    nullableConnectErrorAdapter.toJson(writer, value_.error)
    writer.name("nudata_verification")
    nullableNuDataVerificationAdapter.toJson(writer, value_.nudata_verification)
    writer.name("square_three_ds_verification")
    nullableThreeDsVerificationAdapter.toJson(writer, value_.square_three_ds_verification)
    writer.endObject()
  }
}
