// Stands in for the vendor push client's registration callback (null: no token could be had).
package platform;

public interface RegisterCallback {
    void onResult(PushPlatform platform);
}
