/*
 * Contract for one HTTP call, run blocking or queued, and cancellable.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

public interface NetworkCall {
    public void cancel();

    public NetworkResponse execute();

    public void enqueue(NetworkCallback networkCallback);

    void cancelWithClient(NetworkClient client);
}
