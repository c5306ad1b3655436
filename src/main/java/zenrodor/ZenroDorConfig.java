package zenrodor;

/** The push SDK's keys, from thirdpartySDK.LXPushSDK of the main config. */
public class ZenroDorConfig {
    private String appId;
    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    @Override
    public String toString() {
        return "ZenroDorConfig{appId='" + appId + "'}";
    }
}
