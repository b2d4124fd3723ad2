/*
 * Robolectric tests of the whole verify flow through AndroidHost. They cover a charge and a store
 * against StandInServer, a missing source, a lost network, leaving by back or up while a slow
 * create is in flight, a second start while one is opening, the theme attributes the screen
 * records, result intents that hold no result, and recreation after the process dies. Most checks
 * read the host's BuyerVerificationResult and the requests or event batches the server received.
 */
package sqip

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sqip.BuyerVerificationResult.Error
import sqip.example.AndroidHost
import sqip.example.AndroidHost.Companion.runUntil
import sqip.example.HostActivity
import sqip.internal.ActivityComponentProvider
import sqip.internal.verification.BuyerVerificationActivity
import sqip.internal.verification.computeCustomThemeAttributes
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class VerifyBuyerFlowTest {
  private val server = StandInServer()

  @After
  fun tearDown() = server.close()

  private fun parameters(source: String, action: BuyerAction) = VerificationParameters(
      source, action, SquareIdentifier.LocationToken("L1"), Contact(given_name = "Ada", email = "ada@example.com"))

  private fun uploadedEvents(): List<Any?> {
    // Waits for the first batch, then returns the event names from every batch received so far, in
    // arrival order.
    runUntil { server.eventBatches.isNotEmpty() }
    return server.eventBatches.flatMap { it["events"] as List<*> }.map { (it as Map<*, *>)["event"] }
  }

  @Test
  fun chargeAndStoreCompleteWithTheServersTokenAndUploadTheirEvents() {
    val charge = AndroidHost(server.url, parameters("cnon:ok", BuyerAction.Charge(Money(250, CurrencyCode.CAD)))).verify()
    assertEquals(false, (charge as BuyerVerificationResult.Success).hasChallengedUser)
    assertTrue(charge.verificationToken.startsWith("verf:"))
    assertEquals(listOf("BuyerVerificationStarted", "BuyerVerificationSuccess"), uploadedEvents())
    val started = (server.eventBatches[0]["events"] as List<*>)[0] as Map<*, *>
    // The amount reads back as 250.0 because Moshi decodes JSON numbers in a plain Map as Double.
    assertEquals(listOf("CHARGE", 250.0, "CAD", "L1"), listOf(started["action"], started["amount"], started["currency"], started["location_id"]))
    assertEquals("sq0idp-example-app", server.eventBatches[0]["client_id"])

    // The second verify uploads its own batch, so its events are read from index 1.
    val store = AndroidHost(server.url, parameters("cnon:ok", BuyerAction.Store)).verify()
    assertTrue(store is BuyerVerificationResult.Success)
    val storeStarted = (server.eventBatches[1]["events"] as List<*>)[0] as Map<*, *>
    // For a Store there is no amount or currency, and the logged event carries -1.0 and null.
    assertEquals(listOf("STORE", -1.0, null), listOf(storeStarted["action"], storeStarted["amount"], storeStarted["currency"]))
  }

  @Test
  fun aServerErrorAndNoNetworkGiveTheirErrors() {
    // An empty source gets the server's 400 MISSING_REQUIRED_PARAMETER, which reaches the host
    // lower-cased with the buyer_verification_ prefix.
    val error = AndroidHost(server.url, parameters("", BuyerAction.Store)).verify() as Error
    assertEquals(Error.Code.USAGE_ERROR, error.code)
    assertEquals("buyer_verification_missing_required_parameter", error.debugCode)
    assertEquals(listOf("BuyerVerificationStarted", "BuyerVerificationError"), uploadedEvents())

    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, the host gets NO_NETWORK.
    shadowOf(connectivity).setActiveNetworkInfo(null)
    val offline = AndroidHost(server.url).verify() as Error
    assertEquals(Error.Code.NO_NETWORK, offline.code)
    assertEquals("buyer_verification_no_network", offline.debugCode)
  }

  /** Answers each create after a second with COMPLETED, and anything else at once with {}. */
  private fun slowServer() = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      // Only the create call has exactly this path; updates and event uploads get an immediate {}.
      override fun dispatch(request: RecordedRequest) = if (request.path == "/v2/verifications") {
        MockResponse().setBody("""{"status":"COMPLETED","token":"verf:slow"}""").setHeadersDelay(1, TimeUnit.SECONDS)
      } else {
        MockResponse().setBody("{}")
      }
    }
  }

  @Test
  fun backAndUpCancel() {
    val slow = slowServer()
    for (leave in listOf<(BuyerVerificationActivity) -> Unit>({ it.onBackPressed() }, { it.onSupportNavigateUp() })) {
      val host = AndroidHost(slow.url("/").toString())
      val screen = host.openScreen()!!
      leave(screen.get() as BuyerVerificationActivity)
      host.finish(screen)
      val result = host.host.get().result as Error
      assertEquals(Error.Code.CANCELED, result.code)
      assertEquals("buyer_verification_canceled", result.debugCode)
    }
    // The create calls that the closed screens cancelled report nothing more.
    val settled = System.currentTimeMillis() + 500
    runUntil { System.currentTimeMillis() > settled }
    val bodies = List(slow.requestCount) { slow.takeRequest().body.readUtf8() }
    // Each recorded body is read, and none may hold a BuyerVerificationError event.
    assertEquals(emptyList<String>(), bodies.filter { it.contains("BuyerVerificationError") })
    slow.shutdown()
  }

  @Test
  fun aSecondStartIsRefusedWhileTheFirstIsStarting() {
    val host = AndroidHost(server.url)
    // While the first screen is still opening, openScreen returns the screen once and then null.
    BuyerVerification.verify(host.host.get(), parameters("cnon:ok", BuyerAction.Store), 8)
    val screen = host.openScreen()!!
    assertNull(host.openScreen())
    host.finish(screen)

    // Once the first screen has finished, a new verify opens a screen again.
    BuyerVerification.verify(host.host.get(), parameters("cnon:ok", BuyerAction.Store), 8)
    assertNotNull(host.openScreen())
  }

  @Test
  fun onlyTheThemeAttributesThatTheHostChangesAreRecorded() {
    val screen = AndroidHost(server.url).openScreen()!!.get()
    // The light Material theme is laid over the screen's own theme; the expected names are
    // comma-joined in alphabetical order.
    screen.theme.applyStyle(android.R.style.Theme_Material_Light, true)
    assertEquals("colorAccent, colorPrimary, colorPrimaryDark, windowActionBar, windowNoTitle",
        screen.computeCustomThemeAttributes())
  }

  @Test
  fun anIntentWithoutAResultCallsNothing() {
    var called = false
    // Both an Intent without a result and a null Intent must leave the callback uncalled.
    BuyerVerification.handleActivityResult(android.content.Intent()) { called = true }
    BuyerVerification.handleActivityResult(null) { called = true }
    assertFalse(called)
  }

  @Test
  fun theApplicationIdAndTheLoggedEventsSurviveRecreation() {
    val mock = slowServer()
    val host = AndroidHost(mock.url("/").toString())
    val screen = host.openScreen()!!
    // A switch to landscape is logged as a ConfigurationChange event, which the check at the end
    // expects in the uploaded events.
    screen.configurationChange(Configuration(screen.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
    val state = Bundle()
    screen.saveInstanceState(state).pause().stop().destroy()

    // The process dies: the SDK's objects and the application id go with it.
    ActivityComponentProvider.clear()
    // Emptied so that the check below shows the id is restored from the saved state.
    InAppPaymentsSdk.squareApplicationId = ""
    val restored = Robolectric.buildActivity(BuyerVerificationActivity::class.java, screen.intent).setup(state)
    assertEquals("sq0idp-example-app", InAppPaymentsSdk.squareApplicationId)

    host.finish(restored)
    assertTrue(host.host.get().result is BuyerVerificationResult.Success)
    val requests = List(mock.requestCount) { mock.takeRequest() }.map { it.path to it.body.readUtf8() }
    // The last create and the last event upload both still carry the restored application id.
    val create = requests.last { it.first == "/v2/verifications" }.second
    assertTrue(create, create.contains("\"client_id\":\"sq0idp-example-app\""))
    val events = requests.last { it.first == "/v2/events" }.second
    assertTrue(events, events.contains("\"ConfigurationChange\"") && events.contains("\"client_id\":\"sq0idp-example-app\""))
    mock.shutdown()
  }
}
