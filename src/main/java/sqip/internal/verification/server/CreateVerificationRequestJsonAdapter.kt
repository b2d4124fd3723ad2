/*
 * Converts a CreateVerificationRequest to and from a JSON object with snake_case keys, handing
 * each field's value to an adapter that is taken from the Moshi instance at construction. Reading
 * walks the object's names and matches each one by index against a fixed option list. It collects
 * values into local nullables and then builds the request, failing when any of the four required
 * fields is absent. device_profile may be absent or null. Writing emits all five keys in a fixed
 * order.
 */
package sqip.internal.verification.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import sqip.internal.nonce.DeviceInfoRequest
import sqip.internal.verification.models.UnitToken
import sqip.internal.verification.models.VerificationDetails

class CreateVerificationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateVerificationRequest>() {
  /**
   * selectName returns the position of the matched name in this list, and the when branches in
   * fromJson depend on positions 0 to 4, so reordering these names without changing those branches
   * would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("client_id",
      "universal_token",
      "payment_source",
      "verification_details",
      "device_profile")

  /**
   * A single String adapter handles both client_id and payment_source, for reading and for
   * writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "client_id")

  private val unitTokenAdapter: JsonAdapter<UnitToken> = moshi.adapter<UnitToken>(UnitToken::class.java,
      emptySet(), "universal_token")

  private val verificationDetailsAdapter: JsonAdapter<VerificationDetails> =
      moshi.adapter<VerificationDetails>(VerificationDetails::class.java, emptySet(),
          "verification_details")

  private val deviceInfoRequestAdapter: JsonAdapter<DeviceInfoRequest> =
      moshi.adapter<DeviceInfoRequest>(DeviceInfoRequest::class.java, emptySet(), "device_profile")

  /**
   * The 47 is only an initial capacity for the builder and does not limit the length of the
   * string.
   */
  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(").append("CreateVerificationRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): CreateVerificationRequest {
    var client_id: String? = null
    var universal_token: UnitToken? = null
    var payment_source: String? = null
    var verification_details: VerificationDetails? = null
    var device_profile: DeviceInfoRequest? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field throws here at once through unexpectedNull,
        // whereas an absent key is caught only after the loop, by missingProperty.
        0 -> client_id = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("client_id", "client_id", reader)
        1 -> universal_token = unitTokenAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("universal_token", "universal_token", reader)
        2 -> payment_source = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("payment_source", "payment_source", reader)
        3 -> verification_details = verificationDetailsAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("verification_details", "verification_details", reader)
        // device_profile accepts null, so {"device_profile": null} and a missing key both leave it
        // null.
        4 -> device_profile = deviceInfoRequestAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value must be consumed so the reader sits at the next
          // name; for example, {"extra": {"a": 1}} is dropped entirely.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required checks run after endObject, so the whole object has been consumed first; they
    // run in field order, so a body missing several fields reports client_id first.
    return CreateVerificationRequest(
        client_id = client_id ?: throw Util.missingProperty("client_id", "client_id", reader),
        universal_token = universal_token ?: throw Util.missingProperty("universal_token",
            "universal_token", reader),
        payment_source = payment_source ?: throw Util.missingProperty("payment_source",
            "payment_source", reader),
        verification_details = verification_details ?: throw
            Util.missingProperty("verification_details", "verification_details", reader),
        device_profile = device_profile)
  }

  override fun toJson(writer: JsonWriter, value_: CreateVerificationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("client_id")
    stringAdapter.toJson(writer, value_.client_id)
    writer.name("universal_token")
    unitTokenAdapter.toJson(writer, value_.universal_token)
    writer.name("payment_source")
    stringAdapter.toJson(writer, value_.payment_source)
    writer.name("verification_details")
    verificationDetailsAdapter.toJson(writer, value_.verification_details)
    // The key is written even when device_profile is null, and deviceInfoRequestAdapter decides
    // what appears as its value.
    writer.name("device_profile")
    deviceInfoRequestAdapter.toJson(writer, value_.device_profile)
    writer.endObject()
  }
}
