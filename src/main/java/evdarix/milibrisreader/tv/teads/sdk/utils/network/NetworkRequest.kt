/*
 * Request type with a fluent Builder: each setter returns the builder so calls chain, and build()
 * ends the chain.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network

interface NetworkRequest {
    interface Builder {
        fun head(): Builder
        fun method(method: String): Builder
        fun headers(headers: Map<*, *>?): Builder
        fun url(url: String): Builder
        fun build(): NetworkRequest
        fun tag(tag: String): Builder
    }
}
