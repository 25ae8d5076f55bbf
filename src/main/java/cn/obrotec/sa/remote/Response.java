/*
 * Generic result that a remote service hands to its caller. state, message and data have setters;
 * clearTask has no setter, so code outside the class never sets it and it starts false.
 */
package cn.obrotec.sa.remote;

/**
 * Result handed to a remote service's caller: a state (200 for success), the server's message,
 * the data read from the reply and whether the server asks to clear the local tasks.
 */
public class Response<T> {
    /**
     * 0 until set; SmsRemoteService sets 200 on success.
     */
    private int state;
    private String message;
    private T data;
    private boolean clearTask;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isClearTask() {
        return clearTask;
    }
}
