/*
 * Holds a progression outcome: success plus optional duration, difficulty, source.
 */
package app.progress

data class ProgressionParameter(
    val success: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?,
)
