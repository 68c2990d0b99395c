/*
 * JsCall variant that holds JavaScript text as a query.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

data class JsQuery(override val stringJS: String): JsCall()
