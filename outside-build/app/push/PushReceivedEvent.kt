/*
 * Wraps the receipt of a push, identified by pushId, as an analytics event. json writes code,
 * timestamp, an optional sessionId and pushId into one JSON object, and toString prints the same
 * fields as indented lines.
 */
package app.push

import analytics.Event
import org.json.JSONObject

data class PushReceivedEvent(
    val timestamp: Long,
    val sessionId: Long?,
    val pushId: Int,
) : Event {

  override val code = "pr"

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
      // A null sessionId drops the key from the JSON.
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
    return result.toString()
  }
}
