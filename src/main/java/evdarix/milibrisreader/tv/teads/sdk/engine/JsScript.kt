/*
 * JsCall variant that holds JavaScript text as a script.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

data class JsScript(override val stringJS: String): JsCall()
