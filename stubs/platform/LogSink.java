// Stands in for the vendor push client's log hook (where the client writes what it does).
package platform;

public interface LogSink {
    void log(String tag, String content);

    void log(String tag, String content, Throwable t);
}
