/*
 * Response payload readable as bytes, text or stream, with explicit close.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import java.io.IOException;
import java.io.InputStream;

public interface NetworkResponseBody {
    byte[] bytes() throws IOException;

    String string();

    InputStream byteStream();

    void close();
}
