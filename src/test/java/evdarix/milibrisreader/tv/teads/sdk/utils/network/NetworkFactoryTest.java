/*
 * Drives the client, request builder and call that NetworkFactory makes against a local
 * MockWebServer, with one queued answer per test. Each test builds a request, runs it with execute
 * or enqueue, then checks what the server recorded and what the NetworkResponse exposes. The cases
 * cover the Accept-Encoding the client adds and the Brotli or gzip decoding that follows, when
 * decoding is skipped, status, method and tag, a timeout and a cancel. The server is shut down
 * after every test.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.OkHttpNetworkRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;

public class NetworkFactoryTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and
     * factory.
     */
    private final MockWebServer server = new MockWebServer();
    private final NetworkFactory factory = new NetworkFactory();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * A GET to /ad on the local server carrying exactly the given headers; Map.of() sends none of
     * the caller's own.
     */
    private NetworkRequest get(Map<String, String> headers) {
        return factory.newRequestBuilder().url(server.url("/ad").toString()).headers(headers).build();
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are read only after the try
        // block ends.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void executeSendsTheHeadersAndDecodesABrotliAnswer() throws Exception {
        try (InputStream brotli = getClass().getResourceAsStream("/network/answer.br")) {
            server.enqueue(new MockResponse().setHeader("Content-Encoding", "br").setHeader("X-Ad", "1")
                    .setBody(new Buffer().readFrom(brotli)));
        }

        NetworkResponse response = factory.newClient().newCall(get(Map.of("X-Placement", "84242"))).execute();

        RecordedRequest request = server.takeRequest();
        // With no Accept-Encoding from the caller, the client sends "br,gzip" itself. It then
        // decodes the answer, so Content-Encoding is gone and the body reads as plain text.
        assertEquals("br,gzip", request.getHeader("Accept-Encoding"));
        assertEquals("84242", request.getHeader("X-Placement"));
        assertTrue(response.isSuccessful());
        assertEquals(200, response.getCode());
        assertEquals("1", response.getHeader("X-Ad"));
        assertNull(response.getHeader("Content-Encoding"));
        assertEquals("Brotli answer from the test server", response.getBody().string());
    }

    @Test
    public void enqueueAnswersTheCallbackWithAGzipAnswerDecoded() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(gzip("gzipped"))));
        // enqueue answers on another thread; the future carries the body or the failure back, and
        // the 5-second get fails the test instead of hanging.
        CompletableFuture<byte[]> body = new CompletableFuture<>();

        factory.newClient().newCall(get(Map.of())).enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall networkCall, Exception exception) {
                body.completeExceptionally(exception);
            }

            @Override
            public void onResponse(NetworkCall networkCall, NetworkResponse response) {
                try {
                    body.complete(response.getBody().bytes());
                } catch (IOException e) {
                    body.completeExceptionally(e);
                }
            }
        });

        assertArrayEquals("gzipped".getBytes(StandardCharsets.UTF_8), body.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void theCallersOwnAcceptEncodingLeavesTheAnswerEncoded() throws Exception {
        byte[] encoded = gzip("kept encoded");
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(encoded)));

        // When the caller sets Accept-Encoding, it is sent as given. The answer then keeps its
        // Content-Encoding header and its raw gzip bytes.
        NetworkResponse response = factory.newClient().newCall(get(Map.of("Accept-Encoding", "gzip"))).execute();

        assertEquals("gzip", server.takeRequest().getHeader("Accept-Encoding"));
        assertEquals("gzip", response.getHeader("Content-Encoding"));
        assertArrayEquals(encoded, response.getBody().byteStream().readAllBytes());
    }

    @Test
    public void aHeadRequestIsNotDecoded() throws Exception {
        // A HEAD answer has no body, so its br encoding header is passed through untouched.
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "br"));

        NetworkRequest head = factory.newRequestBuilder().url(server.url("/ad").toString()).head().build();
        NetworkResponse response = factory.newClient().newCall(head).execute();

        assertEquals("HEAD", server.takeRequest().getMethod());
        assertEquals("br", response.getHeader("Content-Encoding"));
    }

    @Test
    public void anEncodedAnswerWithoutABodyIsNotDecoded() throws Exception {
        // A 304 with no Content-Length has no body to decode, and the header stays.
        server.enqueue(new MockResponse().setResponseCode(304).removeHeader("Content-Length").setHeader("Content-Encoding", "br"));

        NetworkResponse response = factory.newClient().newCall(get(Map.of())).execute();

        assertEquals(304, response.getCode());
        assertEquals("br", response.getHeader("Content-Encoding"));
    }

    @Test
    public void theMethodAndTagSetAreTheRequestsOwn() throws Exception {
        server.enqueue(new MockResponse());

        NetworkRequest request = factory.newRequestBuilder().url(server.url("/ad").toString()).method("GET").tag("ad-42").build();
        factory.newClient().newCall(request).execute();

        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        // A GET sends no body, so the recorded size is zero.
        assertEquals(0, recorded.getBodySize());
        // The tag sits on the underlying OkHttp request, reached through the OkHttpNetworkRequest
        // cast.
        assertEquals("ad-42", ((OkHttpNetworkRequest) request).getRequest().tag());
    }

    @Test
    public void aFailingStatusIsNotSuccessful() throws Exception {
        // A 404 counts as not successful, yet its body can still be read.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));

        NetworkResponse response = factory.newClient().newCall(get(Map.of())).execute();

        assertFalse(response.isSuccessful());
        assertEquals(404, response.getCode());
        assertEquals("missing", response.getBody().string());
    }

    @Test
    public void aTimeoutSetBeforeTheFirstCallApplies() {
        // The server holds its headers for 2 seconds, longer than the 200 ms timeout set before
        // the first call. Any other exception fails the assertTrue, and a normal return reaches
        // fail.
        server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
        NetworkClient client = factory.newClient();
        client.setTimeout(200, TimeUnit.MILLISECONDS);

        try {
            client.newCall(get(Map.of())).execute();
            fail("the call should time out");
        } catch (Exception e) {
            assertTrue(e instanceof SocketTimeoutException);
        }
    }

    @Test
    public void aCancelledCallFails() throws Exception {
        server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
        CompletableFuture<Exception> failure = new CompletableFuture<>();
        NetworkCall call = factory.newClient().newCall(get(Map.of()));

        call.enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall networkCall, Exception exception) {
                failure.complete(exception);
            }

            @Override
            public void onResponse(NetworkCall networkCall, NetworkResponse response) {
                failure.completeExceptionally(new AssertionError("answered"));
            }
        });
        // Cancelling right after enqueue, while the headers are still delayed, should reach
        // onFailure with OkHttp's "Canceled" message. An answer makes get throw instead.
        call.cancel();

        assertEquals("Canceled", failure.get(5, TimeUnit.SECONDS).getMessage());
    }
}
