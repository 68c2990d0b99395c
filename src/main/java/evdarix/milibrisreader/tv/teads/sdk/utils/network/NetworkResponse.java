/*
 * Read-only view of a finished HTTP response: status, success, body and headers; closeable.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import java.io.Closeable;
import java.util.List;

public interface NetworkResponse extends Closeable {
    int getCode();

    boolean isSuccessful();

    NetworkResponseBody getBody();

    String getHeader(String key);

    List getHeaderNames();
}
