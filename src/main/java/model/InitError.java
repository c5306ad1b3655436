package model;

/** Why the push SDK could not start: a code and a message. */
public class InitError {
    private final int code;
    private final String message;

    public InitError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
