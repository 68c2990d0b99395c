/*
 * Lazily builds one OkHttpClient on the first newCall and reuses it for every later call. The
 * builder gets the stored timeout for connect, write and read, a BrotliInterceptor, and
 * Tls12SocketFactory.applyTls12 before build. cancel passes the client to a runnable that runs on
 * the calling thread's Handler, then on an AsyncTask thread stops its dispatcher and evicts pooled
 * connections.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp;

import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCall;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkClient;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkRequest;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.Timeout;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.utils.BrotliInterceptor;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.utils.Tls12SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpNetworkClient implements NetworkClient {
    private OkHttpClient client;
    private Timeout timeout;

    @Override
    public void setTimeout(int timeout, TimeUnit unit) {
        // Only read when the client is built, so it must be called before the first newCall; later
        // calls change nothing.
        this.timeout = new Timeout(timeout, unit);
    }

    @Override
    public void cancel() {
        if (client != null) {
            // new Handler() binds to the calling thread's Looper, so cancel must run on a thread
            // that has one.
            Handler handler = new Handler();
            handler.post(new CancelClientRunnable(client));
        }
    }

    @Override
    public NetworkCall newCall(NetworkRequest request) {
        if (client == null) {
            initClient();
        }
        // The request must come from OkHttpNetworkRequest.Builder; any other NetworkRequest fails
        // this cast.
        Request okhttpRequest = ((OkHttpNetworkRequest) request).getRequest();
        return new OkHttpNetworkCall(client.newCall(okhttpRequest));
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // With no timeout set, OkHttp's own defaults stay.
        if (timeout != null) {
            builder.connectTimeout(timeout.amount, timeout.unit)
                    .writeTimeout(timeout.amount, timeout.unit)
                    .readTimeout(timeout.amount, timeout.unit);
        }

        builder.addInterceptor(new BrotliInterceptor());
        client = Tls12SocketFactory.applyTls12(builder).build();
    }

    private class CancelClientRunnable implements Runnable {
        /**
         * Weak so a pending cancel does not keep the client alive; if it has been collected, the
         * shutdown is skipped.
         */
        private final WeakReference clientRef;

        CancelClientRunnable(OkHttpClient client) {
            super();
            clientRef = new WeakReference(client);
        }

        @Override
        public void run() {
            try {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient client = (OkHttpClient) clientRef.get();
                        if (client != null) {
                            // Shut down the dispatcher and drop pooled connections
                            client.dispatcher().executorService().shutdown();
                            client.connectionPool().evictAll();
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }
}
