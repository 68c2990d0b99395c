/*
 * Adapts an OkHttp Call to NetworkCall and wraps each response in OkHttpNetworkResponse, for both
 * blocking and queued runs. Checked IOExceptions from a blocking run escape undeclared through
 * sneakyThrow.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp;

import java.io.IOException;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCall;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkCallback;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkClient;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OkHttpNetworkCall implements NetworkCall {
    private Call call;

    public OkHttpNetworkCall(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // Cancels only this call; passing null skips the client step in cancelWithClient.
        cancelWithClient(null);
    }

    @Override
    public NetworkResponse execute() {
        try {
            return new OkHttpNetworkResponse(call.execute());
        } catch (IOException e) {
            // The IOException is thrown as is, not wrapped; since execute declares nothing,
            // callers must catch Exception to see it.
            throw OkHttpNetworkCall.<RuntimeException>sneakyThrow(e);
        }
    }

    @Override
    public void enqueue(final NetworkCallback networkCallback) {
        // OkHttp invokes these callbacks on its own dispatcher threads, not the caller's.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback the outcome is dropped.
                if (networkCallback != null) {
                    networkCallback.onFailure(OkHttpNetworkCall.this, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (networkCallback != null) {
                    networkCallback.onResponse(OkHttpNetworkCall.this, wrapResponse(response));
                }
            }
        });
    }

    @Override
    public void cancelWithClient(NetworkClient client) {
        if (call != null) {
            call.cancel();
        }
        if (client != null) {
            // Also cancels the given client, which for OkHttpNetworkClient stops its dispatcher
            // and pooled connections, so other calls on it are affected too.
            client.cancel();
        }
    }

    private NetworkResponse wrapResponse(Response response) {
        return new OkHttpNetworkResponse(response);
    }

    // Rethrows a checked exception unchanged from a method that declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
