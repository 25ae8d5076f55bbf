/*
 * Read-only holder: nothing here assigns token or message, so both stay null unless they are
 * filled from outside.
 */
package cn.obrotec.sa.dto;

/**
 * Reply of the login and SMS endpoints: the session token after a login, and the server's
 * message.
 */
public class TokenDTO {
    private String token;
    private String message;

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
