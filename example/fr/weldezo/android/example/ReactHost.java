package fr.weldezo.android.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import fr.weldezo.android.config.ConfigPackage;
import fr.weldezo.android.exitApp.ExitAppPackage;
import fr.weldezo.android.lpwebview.LPWebViewPackage;
import fr.weldezo.android.madvertise.MadvertisePackage;
import fr.weldezo.android.migration.MigrationPackage;
import fr.weldezo.android.radaee.RadaeePackage;
import fr.weldezo.android.xiti.XitiPackage;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native host's part, and no more: it asks the packages for their modules and view
 * managers, registers them under their names, brings views up in the activity, and keeps (and
 * prints) every event and promise result that reaches JavaScript.
 */
public class ReactHost {

    /** One message that reached JavaScript. */
    public static class JsMessage {
        /**
         * The event or promise name without the view label, so dataOf can match it exactly.
         */
        public final String name;
        public final Object data;

        JsMessage(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    public final Activity activity;
    public final ReactApplicationContext reactContext;
    public final ThemedReactContext themedContext;
    /**
     * Insertion order is registration order, which PackagesTest checks; a second module with the
     * same name replaces the first but keeps its place.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    public final List<JsMessage> received = new ArrayList<>();
    public boolean printing = false;
    /**
     * Tags start at 1, go up by one per view and are never reused, even after dropView.
     */
    private int nextTag = 1;

    /** The packages, as the app lists them. */
    public static List<ReactPackage> packages() {
        return Arrays.asList(
                new ConfigPackage(),
                new ExitAppPackage(),
                new MigrationPackage(),
                new XitiPackage(),
                new RadaeePackage(),
                new LPWebViewPackage(),
                new MadvertisePackage());
    }

    public ReactHost(Activity activity) {
        this.activity = activity;
        reactContext = new ReactApplicationContext(activity);
        // Resuming the context makes the activity current, so getCurrentActivity() in the modules
        // returns it rather than null.
        reactContext.onHostResume(activity);
        // JavaScript's side: every module call is kept as it arrives.
        reactContext.setJSModuleHandler((proxy, method, args) -> {
            // toString, equals and hashCode on the proxy answer for the host, so they are not
            // recorded as messages.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // receiveEvent's arguments are (view tag, event name, data); every other call is taken
            // as (name, data).
            if (method.getName().equals("receiveEvent")) {
                receive(args[1] + " (view " + args[0] + ")", args[1].toString(), args[2]);
            } else {
                receive(args[0].toString(), args[0].toString(), args[1]);
            }
            return null;
        });
        // Modules are created only after the handler is set, so a JavaScript call made while
        // building a module is still caught.
        themedContext = new ThemedReactContext(reactContext, activity);
        for (ReactPackage reactPackage : packages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    /**
     * Kept whether or not printing is on.
     */
    private void receive(String label, String name, Object data) {
        received.add(new JsMessage(name, data));
        if (printing) {
            System.out.println("JS <- " + label + (data == null ? "" : " " + data));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Null for an unknown name. The cast is unchecked, so a wrong type fails as a
        // ClassCastException at the caller's assignment.
        return (T) modules.get(name);
    }

    /** Makes the view of that component, adds it to the activity, then sets its props. */
    @SuppressWarnings("unchecked")
    public <T extends View> T createView(String component, JavaOnlyMap props) {
        ViewManager<T> viewManager = viewManagers.get(component);
        // An unknown component name gives a null manager and a NullPointerException here.
        T view = viewManager.createView(nextTag++, themedContext);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Props are set only after the view is attached, so their setters run on a view that
        // already has a parent.
        viewManager.updateProperties(view, props);
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> void setProps(String component, T view, JavaOnlyMap props) {
        viewManagers.get(component).updateProperties(view, props);
    }

    /** Sends a command by the name JavaScript uses. */
    @SuppressWarnings("unchecked")
    public <T extends View> void command(String component, T view, String command, ReadableArray args) {
        ViewManager<T> viewManager = viewManagers.get(component);
        // The command name JavaScript uses is turned into the manager's command id.
        viewManager.receiveCommand(view, viewManager.getCommandsMap().get(command), args);
    }

    /** JavaScript drops the view. */
    @SuppressWarnings("unchecked")
    public <T extends View> void dropView(String component, T view) {
        ((ViewGroup) view.getParent()).removeView(view);
        // The view is detached before the manager is told it was dropped.
        viewManagers.get(component).onDropViewInstance(view);
    }

    /** A promise of JavaScript's: its outcome reaches JavaScript as `label.resolve` or `.reject`. */
    public Promise promise(String label) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                // The label doubles as the name, so dataOf(label + ".resolve") finds the result.
                receive(label + ".resolve", label + ".resolve", value);
            }

            @Override
            public void reject(String code, String message) {
                // The rejection's data is "code: message", e.g. "E_X: failed".
                receive(label + ".reject", label + ".reject", code + ": " + message);
            }
        };
    }

    /** A function of JavaScript's: each call reaches JavaScript as `label`. */
    public Callback callback(String label) {
        // The arguments are kept as their Arrays.toString text, e.g. "[a, 1]".
        return args -> receive(label, label, Arrays.toString(args));
    }

    /** Runs what is waiting on the main thread. */
    public void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The data of every message of that name, in order. */
    public List<Object> dataOf(String name) {
        // Messages with null data add a null entry, so the list's size is the number of matching
        // messages.
        List<Object> data = new ArrayList<>();
        for (JsMessage message : received) {
            if (message.name.equals(name)) {
                data.add(message.data);
            }
        }
        return data;
    }

    /**
     * A local server over HTTPS that answers 200 to every request, with the key that the build
     * made and the tests' JVM trusts (pom.xml).
     */
    public static MockWebServer httpsServer() throws Exception {
        // The trust store also serves as the server's key store, with one password for both the
        // store and its key. It fails with a NullPointerException if either property is unset.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the JVM defaults are used.
        tls.init(keyManagers.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        // false: the server does not act as a tunnelling proxy.
        server.useHttps(tls.getSocketFactory(), false);
        QueueDispatcher answersOk = new QueueDispatcher();
        // Nothing is ever enqueued, so the fail-fast response, an empty 200, answers every
        // request.
        answersOk.setFailFast(new MockResponse());
        server.setDispatcher(answersOk);
        server.start();
        return server;
    }

    /** The React instance goes away. */
    public void destroy() {
        // Only modules are notified; views stay in the activity unless dropView was called.
        for (NativeModule module : modules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
