/*
 * Robolectric tests of the challenge paths. They run NuData challenges against StandInServer,
 * replay scripted server answers from a MockWebServer, and start a BuyerVerificationActivity
 * without parameters. The 3DS path stops at the SDK's refusal, so that test then drives the
 * authenticate client, the verifier logger and the callback adapter by hand. Results are read from
 * the host's BuyerVerificationResult and from the request bodies or event batches the servers
 * received.
 */
package sqip

import android.content.Intent
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import sqip.BuyerVerificationResult.Error
import sqip.BuyerVerificationResult.Success
import sqip.example.AndroidHost
import sqip.example.AndroidHost.Companion.runUntil
import sqip.internal.DeviceInfo
import sqip.internal.NetworkMonitor
import sqip.internal.event.EventLogger
import sqip.internal.verification.BuyerVerificationActivity
import sqip.internal.verification.models.ConnectErrorResponse
import sqip.internal.verification.models.SdkInfo
import sqip.internal.verification.models.ThreeDsVerificationStatus
import sqip.internal.verification.server.RealSquareThreeDsClient
import sqip.internal.verification.server.SquareThreeDsClient.NetworkResponse
import sqip.internal.verification.server.SquareThreeDsService
import sqip.internal.verification.server.ThreeDsAuthenticateResponse
import sqip.internal.verification.threeds.transaction.challenge.ChallengeStatusReceiver
import sqip.internal.verification.vendor.ThreeDsVerificationResponse
import sqip.internal.verification.vendor.VerificationCallbackAdapter
import sqip.internal.verification.vendor.VerifierEventLogger
import sqip.internal.verification.vendor.nudata.DirectoryServers
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ChallengeFlowTest {
  private val server = StandInServer()
  private val app = RuntimeEnvironment.getApplication()
  private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

  @After
  fun tearDown() = server.close()

  /**
   * Every verification here is a Charge of 100 USD at location token L1; only the payment source
   * changes.
   */
  private fun charge(source: String) = VerificationParameters(
      source, BuyerAction.Charge(Money(100, CurrencyCode.USD)), SquareIdentifier.LocationToken("L1"), Contact("Ada"))

  private fun event(name: String): Map<*, *> {
    // Waits for the first batch only, so if the named event arrives in a later batch, first can
    // throw NoSuchElementException.
    runUntil { server.eventBatches.isNotEmpty() }
    return server.eventBatches.flatMap { it["events"] as List<*> }.map { it as Map<*, *> }.first { it["event"] == name }
  }

  /** Runs the host against a server that gives [answers] in turn; returns the result and the requests, events last. */
  private fun against(vararg answers: String): Pair<BuyerVerificationResult, List<String>> {
    val mock = MockWebServer()
    answers.forEach { mock.enqueue(MockResponse().setBody(it)) }
    // Two spare answers after the scripted ones, so the requests that follow them still get a
    // reply.
    repeat(2) { mock.enqueue(MockResponse().setBody("{}")) }
    val result = AndroidHost(mock.url("/").toString(), charge("cnon:ok")).verify()
    // Waits for at least one request beyond the scripted answers, which is the event upload.
    runUntil { mock.requestCount > answers.size }
    // Takes exactly requestCount requests, so takeRequest never blocks; each entry is the request
    // line, a space, then the body.
    val requests = List(mock.requestCount) { mock.takeRequest().let { it.requestLine + " " + it.body.readUtf8() } }
    mock.shutdown()
    return result to requests
  }

  @Test
  fun aCompletedNuDataChallengeGivesSuccessAndLogsItsEventsWithTheToken() {
    // A source containing nudata makes the server ask for a NuData challenge, so the result
    // reports hasChallengedUser.
    val result = AndroidHost(server.url, charge("cnon:nudata")).verify() as Success
    assertTrue(result.hasChallengedUser)
    assertEquals("CHALLENGE_REQUIRED", event("NuDataAuthenticationRequestCompleted")["transaction_status"])
    val completed = event("NuDataChallengeCompleted")
    assertEquals(listOf("SUCCESS", result.verificationToken), listOf(completed["transaction_status"], completed["verification_token"]))
  }

  @Test
  fun aFailedNuDataOutcomeOrWidgetErrorSendsFailedAndTheHostGetsTheServersAnswer() {
    // Copied first so that the finally block can put the removed servers back.
    val servers = DirectoryServers.allDirectoryServers.toList()
    // Only the directory server whose certificate expired in 2021 is left, so authentication fails.
    DirectoryServers.allDirectoryServers.retainAll { it.dsId == "ACS_UNRECOGNIZED_MESSAGE_FAILURE" }
    try {
      // Authentication fails with this server, and the host sees CANCELED.
      assertEquals(Error.Code.CANCELED, (AndroidHost(server.url, charge("cnon:nudata")).verify() as Error).code)
      assertEquals("FAILURE", event("NuDataChallengeCompleted")["transaction_status"])
    } finally {
      // Adds every removed server back in front of the one that was kept, so later tests see the
      // full list again.
      DirectoryServers.allDirectoryServers.addAll(0, servers - DirectoryServers.allDirectoryServers.toSet())
    }

    // The notification_url is not a URL, which makes the widget report INVALID_CONFIGURATION. The
    // second answer's VERIFICATION_FAILED becomes the host's debug code. The requests are the
    // create, the PUT carrying FAILED, and then the events.
    val (result, requests) = against(
        """{"status":"PENDING","token":"verf:w","challenges":[{"type":"NUDATA_THREEDS","status":"PENDING",
          "nudata_verification":{"status":"PENDING","notification_url":"not a url"}}]}""",
        """{"errors":[{"code":"VERIFICATION_FAILED"}]}""")
    assertEquals("buyer_verification_verification_failed", (result as Error).debugCode)
    assertTrue(requests[1], requests[1].startsWith("PUT /v2/verifications/verf:w") && requests[1].contains("\"status\":\"FAILED\""))
    assertTrue(requests[2], requests[2].contains("""{"event":"NuDataError","error_code":"INVALID_CONFIGURATION","error_description":"Invalid notification URL","verification_token":"verf:w""""))
  }

  @Test
  fun pendingWithNothingToRunAndAnUnknownStatusSendTheFailedNuDataUpdate() {
    // A PENDING answer with no challenges and an unknown status both lead to a FAILED NuData
    // update with an empty notification_url, and the COMPLETED answer that follows gives
    // Success(false, token).
    for (first in listOf("""{"status":"PENDING","token":"verf:p","challenges":[]}""", """{"status":"UNKNOWN_VERIFICATION_STATUS","token":"verf:p"}""")) {
      val (result, requests) = against(first, """{"status":"COMPLETED","token":"verf:p"}""")
      assertEquals(Success(false, "verf:p"), result)
      assertTrue(requests[1], requests[1].contains("""{"challenge_type":"NUDATA_THREEDS","nudata_verification":{"status":"FAILED","notification_url":""}}"""))
    }
  }

  @Test
  fun anUnknownChallengeTypeAndMissingParametersAreUsageErrors() {
    // BIOMETRIC is not a known challenge type, so parsing throws JsonDataException, which is
    // reported as USAGE_ERROR with the exception's class name as its debug code.
    val (result, _) = against("""{"status":"PENDING","token":"verf:u","challenges":[{"type":"BIOMETRIC","status":"PENDING"}]}""")
    assertEquals(Error.Code.USAGE_ERROR, (result as Error).code)
    assertEquals("JsonDataException", result.debugCode)

    AndroidHost.startContentProviders()
    // An empty Intent carries no verification parameters, so the screen finishes by itself and its
    // result intent maps to the unexpected-failure debug code.
    val screen = Robolectric.buildActivity(BuyerVerificationActivity::class.java, Intent()).setup()
    runUntil { screen.get().isFinishing }
    var missing: BuyerVerificationResult? = null
    BuyerVerification.handleActivityResult(shadowOf(screen.get()).resultIntent) { missing = it }
    assertEquals("buyer_verification_unexpected_buyer_verification_failure", (missing as Error).debugCode)
  }

  @Test
  fun theThreeDsLicenceIsRefusedAndBehindItTheServerAuthenticates() {
    // A source containing 3ds makes the server ask for SQUARE_THREEDS, and the SDK throws
    // InvalidInputException, whose class name becomes the debug code.
    val result = AndroidHost(server.url, charge("cnon:3ds")).verify() as Error
    assertEquals(listOf(Error.Code.USAGE_ERROR, "InvalidInputException"), listOf(result.code, result.debugCode))
    val error = event("ThreeDSError")
    assertEquals("InvalidInputException", error["error_code"])

    val service = Retrofit.Builder().baseUrl(server.url).addConverterFactory(MoshiConverterFactory.create(moshi))
        .build().create(SquareThreeDsService::class.java)
    val client = RealSquareThreeDsClient(moshi.adapter(ConnectErrorResponse::class.java), service,
        NetworkMonitor(app), app.resources, DeviceInfo(app), "speleo")
    val answers = mutableListOf<NetworkResponse<ThreeDsAuthenticateResponse>>()
    // The first token names a verification the server created, and verf:unknown gets a 404
    // NOT_FOUND, which maps to buyer_verification_not_found; each wait expects one more answer.
    for (token in listOf(error["verification_token"] as String, "verf:unknown")) {
      client.authenticate(token, SdkInfo("sdk-1", "app", "ref", "key", "data"), "2.2.0") { answers += it }
      runUntil { answers.size == (if (token == "verf:unknown") 2 else 1) }
    }
    val answer = (answers[0] as NetworkResponse.Success).response
    // The verification was a Charge, so the server answers C.
    assertEquals(ThreeDsAuthenticateResponse.TransStatus.C, answer.three_ds_trans_status)
    assertEquals("buyer_verification_not_found", (answers[1] as NetworkResponse.Failure).error.debugCode)

    val logger = EventLogger(service, moshi, "speleo")
    // Set up by hand the way verify sets up its logger before a challenge.
    val verifierLogger = VerifierEventLogger(logger, app.resources).apply { verificationToken = "verf:c"; serverTransactionId = answer.three_ds_server_trans_id }
    verifierLogger.logAuthenticationResponse(answer)
    val responses = mutableListOf<ThreeDsVerificationResponse>()
    var cleanups = 0
    val adapter = VerificationCallbackAdapter({ responses += it }, app.resources) { cleanups++ }
    val receivers = listOf(verifierLogger.asChallengeStatusReceiver(), adapter.asChallengeStatusReceiver())
    // Each of the five events goes to the logger first and then to the adapter, in the same order
    // forwardTo uses.
    receivers.forEach { it.completed(ChallengeStatusReceiver.CompletionEvent("sdk-1", "Y")) }
    receivers.forEach { it.cancelled() }
    receivers.forEach { it.timedout() }
    receivers.forEach { it.protocolError(ChallengeStatusReceiver.ProtocolErrorEvent("sdk-1", ChallengeStatusReceiver.ErrorMessage("t", "203", "Bad format", null))) }
    receivers.forEach { it.runtimeError(ChallengeStatusReceiver.RuntimeErrorEvent(null, "Crashed")) }
    // Cleanup runs once for every event, not only for the first result.
    assertEquals(5, cleanups)
    // Completion Y gives COMPLETED, and cancellation is a Success carrying CANCELED rather than a
    // Failure.
    assertEquals(listOf(ThreeDsVerificationStatus.COMPLETED, ThreeDsVerificationStatus.CANCELED),
        responses.take(2).map { (it as ThreeDsVerificationResponse.Success).response })
    // A timeout gives Timed out. Protocol error code 203 becomes buyer_verification_203, and a
    // runtime error with a null code leaves only the prefix.
    assertEquals(listOf("Timed out", "buyer_verification_203", "buyer_verification_"),
        responses.drop(2).map { (it as ThreeDsVerificationResponse.Failure).error.debugCode })

    // Cleared so that the first batch after the upload holds only this logger's events.
    server.eventBatches.clear()
    logger.uploadLogs()
    runUntil { server.eventBatches.isNotEmpty() }
    val logged = (server.eventBatches[0]["events"] as List<*>).map { it as Map<*, *> }
    // The cancellation is logged as a ThreeDSError with code Canceled, even though the adapter
    // reports it as a Success.
    assertEquals(listOf("ThreeDSAuthenticationRequestCompleted", "ThreeDSChallengeCompleted", "ThreeDSError", "ThreeDSError", "ThreeDSError", "ThreeDSError"),
        logged.map { it["event"] })
    // The null runtime error code is logged as an empty string.
    assertEquals(listOf("Canceled", "Timed out", "203", ""), logged.drop(2).map { it["error_code"] })
  }
}
