package welnera.mew.model;

/**
 * Login and create response: {"status", "user_token", "data", "message"}.
 */
public class ResponseAccount {
    private boolean status;
    private String user_token = "";
    private Account data;
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getUser_token() {
        return user_token;
    }

    public Account getData() {
        return data;
    }

    /**
     * The server's message, or defaultValue when it is missing or empty.
     */
    public String getMessage(String defaultValue) {
        return message == null || message.isEmpty() ? defaultValue : message;
    }
}
