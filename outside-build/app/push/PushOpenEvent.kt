/*
 * Serializes a push-open record, built from the caller's time, optional session, push id and
 * optional pressed button, to a JSON string and to tab-indented debug text. The json getter builds
 * a new JSONObject on every read, and toString follows the same field order and the same null
 * skipping.
 */
package app.push

import analytics.Event
import org.json.JSONObject

/**
 * timestamp comes from the caller, unlike the progression event, so equal fields mean equal
 * events.
 */
data class PushOpenEvent(
    val timestamp: Long,
    val sessionId: Long?,
    val pushId: Int,
    val button: String?,
) : Event {

  override val code = "po"

  override val json: String
    get() {
      val jsonObject = JSONObject()
      // Each key goes into a fresh object only once, so accumulate acts as a plain put here and
      // never turns a value into an array.
      jsonObject.accumulate(
          "code",
          code,
      )
      jsonObject.accumulate(
          "timestamp",
          timestamp,
      )
      // A null sessionId or button leaves its key out entirely.
      if (sessionId != null) {
        jsonObject.accumulate(
            "sessionId",
            sessionId,
        )
      }
      jsonObject.accumulate(
          "pushId",
          pushId,
      )
      if (button != null) {
        jsonObject.accumulate(
            "button",
            button,
        )
      }
      return jsonObject.toString()
    }

  override fun toString(): String {
    val result = StringBuffer()
    result.append("\n\t code: $code\n")
    result.append("\t timestamp: $timestamp\n")
    if (sessionId != null) {
      result.append("\t sessionId: $sessionId\n")
    }
    result.append("\t pushId: $pushId\n")
    if (button != null) {
      result.append("\t button: $button\n")
    }
    return result.toString()
  }
}
