/*
 * Read-only holder: nothing in the class assigns status or message, so both stay null unless they
 * are filled from outside.
 */
package cn.obrotec.sa.dto;

/**
 * Error body of a failed request: the server's status code (as text) and its message.
 */
public class ErrorDTO {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
