// Stand-in for the host framework's event channel (not served by any registry here): only its
// nested event sink b_2, with the three calls app.media.CallbackQueue makes and forwards.
package ni;

public final class e_2 {

    /** Receives a channel's events: a = an event, b = an error (code, message, details), c = end of stream. */
    public interface b_2 {
        void a(Object event);

        void b(String code, String message, Object details);

        void c();
    }
}
