package sqip.internal.event

import android.os.Bundle
import com.squareup.moshi.Moshi
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import sqip.InAppPaymentsSdk
import sqip.internal.verification.server.SquareThreeDsService

/**
 * Records the events of one verification and sends them to the server's events endpoint.
 */
@Singleton
class EventLogger @Inject internal constructor(
  private val service: SquareThreeDsService,
  moshi: Moshi,
  @param:Named("speleoId") private val speleoId: String
) {
  private val adapter = moshi.adapter(EventBatch::class.java)
  private val events = mutableListOf<Map<String, Any?>>()
  private var customThemeAttributes = ""

  @Synchronized
  fun log(event: IapEvent) {
    events += event.values + ("time" to System.currentTimeMillis())
  }

  @Synchronized
  fun updateCustomThemeAttributes(attributes: String) {
    customThemeAttributes = attributes
  }

  /**
   * Sends what was recorded since the last upload; what is sent is not recorded any more.
   */
  @Synchronized
  fun uploadLogs() {
    val batch = batch()
    events.clear()
    service.logEvents(batch).enqueue(object : Callback<Unit> {
      override fun onResponse(call: Call<Unit>, response: Response<Unit>) = Unit
      override fun onFailure(call: Call<Unit>, t: Throwable) = Unit
    })
  }

  @Synchronized
  fun onSaveInstanceState(outState: Bundle) {
    outState.putString(STATE_KEY, adapter.toJson(batch()))
  }

  /**
   * Takes back the state of the logger that saved it, when that was another one, such as before the
   * process was recreated; its events come before this one's.
   */
  @Synchronized
  fun onRestoreInstanceState(savedInstanceState: Bundle) {
    val saved = savedInstanceState.getString(STATE_KEY)?.let { adapter.fromJson(it) } ?: return
    if (saved.speleo_id == speleoId) return
    customThemeAttributes = saved.custom_theme_attributes
    events.addAll(0, saved.events)
  }

  private fun batch() =
    EventBatch(InAppPaymentsSdk.squareApplicationId, speleoId, customThemeAttributes, events.toList())

  data class EventBatch(
    val client_id: String,
    val speleo_id: String,
    val custom_theme_attributes: String,
    val events: List<Map<String, Any?>>
  )

  private companion object {
    const val STATE_KEY = "sqip.internal.event.EventLogger"
  }
}
