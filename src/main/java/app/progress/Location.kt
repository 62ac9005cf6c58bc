/*
 * Names a location with optional source and difficulty, stamped at construction.
 */
package app.progress

data class Location(val name: String, val source: String?, val difficulty: Int?) {
  val timestamp = System.currentTimeMillis()
}
