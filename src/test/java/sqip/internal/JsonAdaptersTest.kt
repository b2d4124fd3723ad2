/*
 * Checks that SdkModule's Moshi uses the generated adapters for CreateVerificationRequest and
 * VerificationChallenge, as shown by each adapter's toString. It also checks the messages those
 * adapters throw for a required field that is missing or null, and that optional fields may be
 * null or absent.
 */
package sqip.internal

import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import sqip.internal.verification.models.VerificationChallenge
import sqip.internal.verification.server.CreateVerificationRequest

class JsonAdaptersTest {
  private val moshi = SdkModule.moshi()

  /**
   * Returns null when parsing succeeds, and otherwise the JsonDataException's message; any other
   * exception is not caught.
   */
  private fun failure(parse: () -> Unit): String? = try {
    parse()
    null
  } catch (e: JsonDataException) {
    e.message
  }

  @Test
  fun theCommittedAdaptersRejectAMissingOrNullRequiredField() {
    val request = moshi.adapter(CreateVerificationRequest::class.java)
    assertEquals("GeneratedJsonAdapter(CreateVerificationRequest).nullSafe()", request.toString())
    val details = """"universal_token":{"unit_token":"L1"},"verification_details":{"billing_contact":{"givenName":"Ada"},"intent":"STORE"}"""
    assertEquals("Required value 'client_id' missing at $", failure { request.fromJson("""{$details,"payment_source":"cnon:1"}""") })
    assertEquals("Non-null value 'payment_source' was null at $.payment_source",
        failure { request.fromJson("""{"client_id":"app",$details,"payment_source":null}""") })
    // device_profile may be null without an error.
    assertNull(request.fromJson("""{"client_id":"app",$details,"payment_source":"cnon:1","device_profile":null}""")!!.device_profile)

    val challenge = moshi.adapter(VerificationChallenge::class.java)
    assertEquals("GeneratedJsonAdapter(VerificationChallenge).nullSafe()", challenge.toString())
    assertEquals("Required value 'type' missing at $", failure { challenge.fromJson("""{"status":"PENDING"}""") })
    assertEquals("Non-null value 'status' was null at $.status", failure { challenge.fromJson("""{"type":"NUDATA_THREEDS","status":null}""") })
    // When the third field is absent it is read as null.
    assertEquals(VerificationChallenge(VerificationChallenge.ChallengeType.SQUARE_THREEDS, VerificationChallenge.ChallengeStatus.PENDING, null),
        challenge.fromJson("""{"type":"SQUARE_THREEDS","status":"PENDING"}"""))
  }
}
