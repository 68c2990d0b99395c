/*
 * Creates calls from requests, with a settable timeout and a client cancel.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import java.util.concurrent.TimeUnit;

public interface NetworkClient
{
    void cancel();
    NetworkCall newCall(NetworkRequest request);
    void setTimeout(int timeout, TimeUnit unit);
}
