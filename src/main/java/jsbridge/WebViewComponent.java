/*
 * Holds the app-wide web set-up in one instance. init sets the user agent and stores the page
 * client class, the bridge config and the handlers, which later calls read. newClient makes a
 * fresh WebClient of the stored class for each use, and dispatch routes a page's bridge call to
 * its handler by name. Before init the base WebClient, a default bridge config and an empty
 * handler map apply.
 */
package jsbridge;

import android.app.Application;

import com.android.hoge.webview_java.framework.external.HogeWebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import jsconfig.DefaultJsBridgeConfig;
import jshandler.JsHandler;
import webclient.WebClient;
import webconfig.WebViewConfig;

/** The app's web set-up, made once at start: user agent, page client, bridge names, and the bridge's handlers by name. */
public final class WebViewComponent {
    private static final WebViewComponent INSTANCE = new WebViewComponent();

    private Class<? extends WebClient> clientClass = WebClient.class;
    private DefaultJsBridgeConfig config = new DefaultJsBridgeConfig();
    private final Map<String, JsHandler> handlers = new HashMap<>();

    private WebViewComponent() {}

    public static WebViewComponent getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String userAgent, Class<? extends WebClient> clientClass,
                     DefaultJsBridgeConfig config, Map<String, JsHandler> handlers) {
        WebViewConfig.setUserAgent(userAgent);
        this.clientClass = clientClass;
        this.config = config;
        // putAll merges: handlers from an earlier init stay, and a repeated name takes the newer
        // handler.
        this.handlers.putAll(handlers);
    }

    public DefaultJsBridgeConfig getConfig() {
        return config;
    }

    public WebClient newClient() {
        try {
            // Needs an accessible no-argument constructor; any reflective failure becomes an
            // IllegalStateException naming the class.
            return clientClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clientClass + " can't be made", e);
        }
    }

    /** Runs the handler [name] for a page's call; a name without handler is answered with an error. */
    public void dispatch(HogeWebView webView, String name, String param, JsCallback callback) {
        JsHandler handler = handlers.get(name);
        if (handler == null) {
            // quote escapes the name, so even a name with quotes yields valid JSON such as
            // {"error":"no handler foo"}.
            callback.onResult("{\"error\":" + JSONObject.quote("no handler " + name) + "}");
            return;
        }
        // A null param is passed on as "", as JsHandler promises its handlers.
        handler.handle(webView, param == null ? "" : param, callback);
    }
}
