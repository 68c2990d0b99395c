/*
 * Hands an OkHttp client builder back unchanged; the abstract class also keeps a one-entry
 * protocol list naming TLSv1.2.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.utils;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public abstract class Tls12SocketFactory extends SSLSocketFactory {

    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

    public static OkHttpClient.Builder applyTls12(OkHttpClient.Builder client) {
        return client;
    }

}
