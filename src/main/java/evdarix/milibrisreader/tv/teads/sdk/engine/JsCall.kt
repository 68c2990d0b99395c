/*
 * Sealed base for JavaScript calls, each carrying its source text as stringJS.
 */
package evdarix.milibrisreader.tv.teads.sdk.engine

sealed class JsCall {
    abstract val stringJS: String
}
