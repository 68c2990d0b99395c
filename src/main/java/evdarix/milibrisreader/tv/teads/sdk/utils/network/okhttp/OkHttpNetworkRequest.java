/*
 * Wraps an OkHttp Request as a NetworkRequest and offers a fluent builder that forwards each
 * setting to OkHttp's Request.Builder. Settings apply in call order, so a later method or head
 * replaces an earlier one, and build freezes the result into the wrapper the client expects.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp;

import java.util.Map;
import java.util.Set;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkRequest;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

public class OkHttpNetworkRequest implements NetworkRequest {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private Request request;

    public OkHttpNetworkRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
    
    // ---------------------------------------------------
    // Builder start
    // ---------------------------------------------------

    public static class Builder implements NetworkRequest.Builder {

        private Request.Builder requestBuilder;

        public Builder() {
            requestBuilder = new Request.Builder();
        }

        @Override
        public NetworkRequest.Builder method(String method) {
            // A method that needs a body, such as POST, is sent with an empty one.
            RequestBody body = HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : null;
            // For example, "POST" gets a zero-byte body with no media type, while "GET" gets null,
            // since OkHttp rejects a missing body for POST and a body for GET.
            requestBuilder.method(method, body);
            return this;
        }

        @Override
        public NetworkRequest build() {
            // OkHttp throws IllegalStateException here if url was never set.
            return new OkHttpNetworkRequest(requestBuilder.build());
        }

        @Override
        public NetworkRequest.Builder headers(Map headers) {
            Set<Map.Entry> arrayEntry = headers.entrySet();
            for (Map.Entry entry : arrayEntry) {
                // addHeader appends, so a name already present keeps both values; keys and values
                // must be Strings or the cast throws.
                requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
            }
            return this;
        }

        @Override
        public NetworkRequest.Builder tag(String tag) {
            requestBuilder.tag(tag);
            return this;
        }

        @Override
        public NetworkRequest.Builder url(String url) {
            // OkHttp rejects a malformed or non-HTTP URL with IllegalArgumentException.
            requestBuilder.url(url);
            return this;
        }

        @Override
        public NetworkRequest.Builder head() {
            requestBuilder.head();
            return this;
        }
    }

    // ---------------------------------------------------
    // Builder end
    // ---------------------------------------------------
}
