/*
 * Plain mutable bean. Both fields start null, and the setters store values as given with no
 * checks, so an unset field stays null.
 */
package cn.obrotec.sa.dto;

/**
 * One error log record sent to the server: where it happened (method) and what happened (message).
 */
public class ErrorLogDTO {
    private String method;
    private String message;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
