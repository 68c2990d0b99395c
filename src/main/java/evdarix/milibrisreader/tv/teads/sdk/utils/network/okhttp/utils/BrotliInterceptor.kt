/*
 * OkHttp interceptor that asks for brotli or gzip encoding when the caller set no Accept-Encoding,
 * then decodes the response body itself. intercept adds the header and proceeds. decompress then
 * checks shouldDecompress, reads Content-Encoding and wraps the body source in a matching decoder.
 * Finally it rebuilds the response without the encoding and length headers. If Accept-Encoding was
 * already set, the response passes through untouched.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.utils

import org.brotli.dec.BrotliInputStream
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source

class BrotliInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val userRequest = chain.request()
        val request: Request =
            if (userRequest.header(HEADER_ACCEPT_CONTENT_ENCODING) == null) {
                chain.request()
                    .newBuilder()
                    .header(HEADER_ACCEPT_CONTENT_ENCODING, REQUEST_CONTENT_ENCODING)
                    .build()
            } else {
                // With Accept-Encoding already set, request and response pass through unchanged,
                // so only responses to requests this interceptor changed are decoded.
                return chain.proceed(userRequest)
            }
        val networkResponse = chain.proceed(request)
        return decompress(networkResponse)
    }

    private fun shouldDecompress(response: Response): Boolean {
        // HEAD responses carry no body, so there is nothing to decode.
        if (HEADER_METHOD_HEAD == response.request.method) {
            return false
        }
        val responseCode = response.code
        // For 1xx, 204 and 304 responses, decoding goes ahead only if Content-Length parses to
        // something other than -1 or Transfer-Encoding is chunked (case-insensitive). Every other
        // code is decoded. Example: a 204 with no Content-Length falls back to -1, and -1 != -1 is
        // false. With no chunked header the result is false. Content-Length "0" gives 0 != -1,
        // which is true.
        return if (responseCode in 100..199 || responseCode == 204 || responseCode == 304) {
            (response.header(HEADER_CONTENT_LENGTH)?.toLongOrNull() ?: UNKNOWN_VALUE) != UNKNOWN_VALUE || HEADER_TRANSFERT_ENCODING_VALUE_CHUNKED.equals(
                response.header(HEADER_TRANSFERT_ENCODING),
                true
            )
        } else true
    }

    private fun decompress(original: Response): Response {
        if (!shouldDecompress(original)) {
            return original
        }
        val body = original.body ?: return original
        // A missing body or Content-Encoding leaves the response unchanged. Encodings other than
        // br and gzip, compared case-insensitively, fall to the else branch.
        val type = original.header(HEADER_CONTENT_ENCODING) ?: return original
        return when {
            type.equals(BROTLI_CONTENT_ENCODING, true) -> {
                // The okio source is bridged to an InputStream for the brotli decoder, then back
                // to a buffered source. Bytes are decoded as the body is read, not here.
                val bufferedSource = BrotliInputStream(
                    body.source().inputStream()
                ).source().buffer()
                // Both headers describe the compressed bytes, so they are dropped, and the new
                // body reports length -1.
                original.newBuilder()
                    .removeHeader(HEADER_CONTENT_ENCODING)
                    .removeHeader(HEADER_CONTENT_LENGTH)
                    .body(asResponseBody(bufferedSource, body.contentType(), UNKNOWN_VALUE))
                    .build()
            }
            type.equals(GZIP_CONTENT_ENCODING, true) -> {
                // GzipSource wraps the okio source directly, with no stream conversion.
                val bufferedSource = GzipSource(body.source()).buffer()
                original.newBuilder()
                    .removeHeader(HEADER_CONTENT_ENCODING)
                    .removeHeader(HEADER_CONTENT_LENGTH)
                    .body(asResponseBody(bufferedSource, body.contentType(), UNKNOWN_VALUE))
                    .build()
            }
            else -> original
        }
    }

    /**
     * Builds a body over an already-decoded source. Both callers pass -1, so the length is always
     * unknown.
     */
    private fun asResponseBody(
        source: BufferedSource,
        contentType: MediaType?,
        contentLength: Long
    ): ResponseBody {
        return object : ResponseBody() {
            override fun contentType() = contentType
            override fun contentLength() = contentLength
            override fun source() = source
        }
    }

    companion object {
        private const val HEADER_ACCEPT_CONTENT_ENCODING = "Accept-Encoding"
        private const val HEADER_CONTENT_ENCODING = "Content-Encoding"
        private const val GZIP_CONTENT_ENCODING = "gzip"
        private const val BROTLI_CONTENT_ENCODING = "br"
        private const val HEADER_CONTENT_LENGTH = "Content-Length"
        private const val HEADER_TRANSFERT_ENCODING = "Transfer-Encoding"
        private const val HEADER_METHOD_HEAD = "HEAD"
        private const val HEADER_TRANSFERT_ENCODING_VALUE_CHUNKED = "chunked"
        /**
         * Sent as the Accept-Encoding value, listing exactly the two encodings that decompress
         * handles.
         */
        private const val REQUEST_CONTENT_ENCODING = "br,gzip"
        /**
         * Marks an unknown length. It is both the fallback for a missing or unparseable
         * Content-Length and the length reported by decoded bodies.
         */
        private const val UNKNOWN_VALUE = -1L
    }
}
