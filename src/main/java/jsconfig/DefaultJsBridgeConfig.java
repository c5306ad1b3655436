package jsconfig;

/**
 * How pages reach the app: they call {@code window.HogeJSBridge.callHandler(name, param, callbackId)}, and each reply
 * comes to {@code window.hogeJSBridgeCallback(callbackId, result)}.
 */
public class DefaultJsBridgeConfig {
    public String getInterfaceName() {
        return "HogeJSBridge";
    }

    public String getCallbackFunction() {
        return "window.hogeJSBridgeCallback";
    }
}
