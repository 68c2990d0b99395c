/*
 * JsCall variant that holds JavaScript text as a command.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

data class JsCommand(override val stringJS: String): JsCall()
