/*
 * Adapts an OkHttp ResponseBody, turning a null body into an IOException for bytes and byteStream
 * and rethrowing read failures unchecked. An OkHttp body is consumed by one read, so only one of
 * bytes, string or byteStream can succeed per body.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp;

import java.io.IOException;
import java.io.InputStream;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponseBody;

import okhttp3.ResponseBody;

public class OkHttpNetworkResponseBody implements NetworkResponseBody {

    private ResponseBody body;

    public OkHttpNetworkResponseBody(ResponseBody body) {
        this.body = body;
    }

    @Override
    public byte[] bytes() throws IOException {
        try {
            return body.bytes();
        } catch (NullPointerException e) {
            // Only the message is kept; the original NullPointerException is not attached as a
            // cause.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String string() {
        try {
            return body.string();
        } catch (IOException e) {
            // Thrown as the raw IOException; callers must catch Exception since string declares
            // none.
            throw OkHttpNetworkResponseBody.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public InputStream byteStream() {
        try {
            return body.byteStream();
        } catch (NullPointerException e) {
            throw OkHttpNetworkResponseBody.<RuntimeException>sneakyThrow(new IOException(e.getMessage()));
        }
    }

    @Override
    public void close() {
        // A null body makes close a no-op.
        if(body != null){
            body.close();
        }
    }

    // Rethrows a checked exception unchanged from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
