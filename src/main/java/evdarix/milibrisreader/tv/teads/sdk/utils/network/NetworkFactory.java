/*
 * Builds the network client and request builder by reflection from two class fields that default,
 * on first read, to the OkHttp-backed implementations. newClient and newRequestBuilder each call
 * the matching getter, invoke the first public constructor with no arguments, and return null
 * instead of throwing when that fails. The fields are static, so the chosen types are shared by
 * every factory instance.
 */
package evdarix.milibrisreader.tv.teads.sdk.utils.network;

import java.lang.reflect.InvocationTargetException;

import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.OkHttpNetworkClient;
import evdarix.milibrisreader.tv.teads.sdk.utils.network.okhttp.OkHttpNetworkRequest;

public class NetworkFactory {

    /**
     * Stays null until getClientClass fills it, so it is read through that getter, not directly.
     */
    private static Class<? extends NetworkClient> clientClass;
    private static Class<? extends NetworkRequest.Builder> requestBuilderClass;

    public NetworkClient newClient() {
        NetworkClient client;
        try {
            // Takes the first public constructor and calls it with no arguments; any exception,
            // such as no public constructor or a wrong argument count, lands in the catch.
            client = (NetworkClient) getClientClass().getConstructors()[0].newInstance();
        } catch (Exception e) {
            // Only reflection and cast failures print a trace; every other exception returns null
            // silently.
            if (e instanceof InstantiationException || e instanceof IllegalAccessException || e instanceof InvocationTargetException)
                new InstantiationException("Unable to instantiate the " + NetworkClient.class.getSimpleName()).printStackTrace();
            else if (e instanceof ClassCastException)
                new InstantiationException("Unable to cast the given client to " + NetworkClient.class.getSimpleName()).printStackTrace();
            return null;
        }
        return client;
    }

    public NetworkRequest.Builder newRequestBuilder() {
        NetworkRequest.Builder requestBuilder;
        try {
            requestBuilder = (NetworkRequest.Builder) getRequestBuilderClass().getConstructors()[0].newInstance();
        } catch (Exception e) {
            if (e instanceof InstantiationException || e instanceof IllegalAccessException || e instanceof InvocationTargetException)
                new InstantiationException("Unable to instantiate the " + NetworkRequest.Builder.class.getSimpleName()).printStackTrace();
            else if (e instanceof ClassCastException)
                new InstantiationException("Unable to cast the given client to " + NetworkRequest.Builder.class.getSimpleName()).printStackTrace();
            return null;
        }
        return requestBuilder;
    }

    public Class<? extends NetworkClient> getClientClass() {
        if(clientClass == null) {
            clientClass = OkHttpNetworkClient.class;
        }
        return clientClass;
    }

    public Class<? extends NetworkRequest.Builder> getRequestBuilderClass() {
        if(requestBuilderClass == null) {
            requestBuilderClass = OkHttpNetworkRequest.Builder.class;
        }
        return requestBuilderClass;
    }
}
