/*
 * Payload holding an optional completed value, which defaults to -1.
 */
package `in`.beltenex.muetubepre.e

data class DarkModeUpdateEvent(var completed: Int? = -1)
