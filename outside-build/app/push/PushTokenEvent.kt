/*
 * Carries a push token with its allowed flag, timestamp and optional session, and renders it as a
 * JSON string under code "pt" and as tab-indented text, with the fields in the same order in both.
 */
package app.push

import analytics.Event
import org.json.JSONObject

/**
 * sessionId may be null; toString prints it as "null".
 */
data class PushTokenEvent(
    val timestamp: Long,
    val sessionId: Long?,
    val token: String,
    val isAllowed: Boolean,
) : Event {

  override val code = "pt"

  override val json: String
    get() {
      val jsonObject = JSONObject()
      jsonObject.accumulate(
          "code",
          code,
      )
      jsonObject.accumulate(
          "timestamp",
          timestamp,
      )
      // Written with no null check, unlike the other push events.
      jsonObject.accumulate(
          "sessionId",
          sessionId,
      )
      jsonObject.accumulate(
          "token",
          token,
      )
      jsonObject.accumulate(
          "isAllowed",
          isAllowed,
      )
      // The getter builds the object again and returns a new string on each read, so no JSON is
      // cached.
      return jsonObject.toString()
    }

  override fun toString(): String {
    val result = StringBuffer()
    result.append("\n\t code: $code\n")
    result.append("\t timestamp: $timestamp\n")
    result.append("\t sessionId: $sessionId\n")
    result.append("\t token: $token\n")
    result.append("\t isAllowed: $isAllowed\n")
    return result.toString()
  }
}
