/*
 * Receives the outcome of a queued call: either a failure or a response.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

public interface NetworkCallback {
    void onFailure(NetworkCall networkCall, Exception exception);

    void onResponse(NetworkCall networkCall, NetworkResponse response);
}
