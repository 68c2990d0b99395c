/*
 * Adapts an OkHttp Response to NetworkResponse; code, isSuccessful and getHeader tolerate a null
 * response with 0, false and null.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp;

import java.util.ArrayList;
import java.util.List;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponse;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.NetworkResponseBody;

import okhttp3.Response;

public class OkHttpNetworkResponse implements NetworkResponse{

    private Response response;
    /**
     * Holds the one body wrapper, so repeated getBody calls share it; the underlying OkHttp body
     * can be read only once.
     */
    private OkHttpNetworkResponseBody cachedBody;

    public OkHttpNetworkResponse(Response response) {
        this.response = response;
    }

    @Override
    public int getCode() {
        if(response == null){
            return 0;
        }
        return response.code();
    }

    @Override
    public NetworkResponseBody getBody() {
        if(cachedBody != null){
            return cachedBody;
        }
        return cachedBody = new OkHttpNetworkResponseBody(response.body());
    }

    @Override
    public boolean isSuccessful() {
        // OkHttp treats codes 200 to 299 as success.
        return response != null && response.isSuccessful();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public List getHeaderNames() {
        // Copies the names into a new list, so callers may change it freely.
        return new ArrayList(response.headers().names());
    }

    @Override
    public String getHeader(String key) {
        if(response == null){
            return null;
        }
        return response.header(key);
    }
}
