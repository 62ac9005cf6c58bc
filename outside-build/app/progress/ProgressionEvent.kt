/*
 * Records a progression step as an analytics event and renders it in two forms. json builds one
 * JSON object holding code, timestamp, session, level and name, nests success, source, difficulty
 * and an optional duration under parameters, then passes the spent and earned amounts to
 * JsonUtils. toString produces an indented multi-line text dump of the same data.
 */
package app.progress

import analytics.Event
import analytics.ResourceAmounts
import org.json.JSONObject
import util.JsonUtils

/**
 * timestamp is declared in the body, not the constructor, so equals, hashCode and toString-free
 * comparisons ignore it, and copy() stamps a fresh time.
 */
data class ProgressionEvent(
    val sessionId: Long,
    val level: Int,
    val name: String,
    val parameters: ProgressionParameter,
    val spent: ResourceAmounts?,
    val earned: ResourceAmounts?,
) : Event {

  /**
   * Type tag written as the code key in both json and toString.
   */
  override val code = "pe"

  // Set once when the event is created, not when it is serialized
  val timestamp = System.currentTimeMillis()

  override val json: String
    get() {
      val jsonObject = JSONObject()
      // Each key is accumulated only once, so accumulate behaves like put and no value turns into
      // an array.
      jsonObject.accumulate(
          "code",
          code,
      )
      jsonObject.accumulate(
          "timestamp",
          timestamp,
      )
      jsonObject.accumulate(
          "sessionId",
          sessionId,
      )
      jsonObject.accumulate(
          "level",
          level,
      )
      jsonObject.accumulate(
          "name",
          name,
      )
      val parametersObject = JSONObject()
      parametersObject.accumulate(
          "success",
          parameters.success,
      )
      parametersObject.accumulate(
          "source",
          parameters.source,
      )
      parametersObject.accumulate(
          "difficulty",
          parameters.difficulty,
      )
      // A null duration leaves the duration key out of parameters entirely.
      if (parameters.duration != null) {
        parametersObject.accumulate(
            "duration",
            parameters.duration,
        )
      }
      jsonObject.accumulate(
          "parameters",
          parametersObject,
      )
      JsonUtils.putResources("spent", spent, jsonObject)
      JsonUtils.putResources("earned", earned, jsonObject)
      return jsonObject.toString()
    }

  override fun toString(): String {
    val result = StringBuffer()
    result.append("\n\t code: $code\n")
    result.append("\t timestamp: $timestamp\n")
    result.append("\t sessionId: $sessionId\n")
    result.append("\t level: $level\n")
    result.append("\t name: $name\n")
    // Resource sections are printed only when the amounts are non-empty, so an empty
    // ResourceAmounts prints no header.
    if (spent != null && spent.amounts.isNotEmpty()) {
      result.append("\t spent: \n")
      for ((resource, amount) in spent.amounts) {
        result.append("\t\tresource: $resource amount: $amount \n")
      }
    }
    if (earned != null && earned.amounts.isNotEmpty()) {
      result.append("\t earned: \n")
      for ((resource, amount) in earned.amounts) {
        result.append("\t\tresource: $resource amount: $amount \n")
      }
    }
    // The parameters header is always printed, but each nullable field below it appears only when
    // set.
    result.append("\t parameters:\n")
    result.append("\t\tsuccess: ${parameters.success} \n")
    val duration = parameters.duration
    if (duration != null) {
      result.append("\t\tduration: $duration \n")
    }
    val difficulty = parameters.difficulty
    if (difficulty != null) {
      result.append("\t\tdifficulty: $difficulty \n")
    }
    val source = parameters.source
    if (source != null) {
      result.append("\t\tsource: $source \n")
    }
    return result.toString()
  }
}
