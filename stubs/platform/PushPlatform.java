// Stands in for the vendor push client's registration result: the push channel and its device token.
package platform;

public class PushPlatform {
    private final String name;
    private final String token;

    public PushPlatform(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PushPlatform{name='" + name + "', token='" + token + "'}";
    }
}
