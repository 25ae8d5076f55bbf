/*
 * Mutable bean whose five fields start null and are filled one by one through the setters. Nothing
 * checks the values or ties them to one another.
 */
package cn.obrotec.sa.dto;

import com.qiniu.android.http.ResponseInfo;

/**
 * Error log record of a failed Qiniu upload: the file, the phone's permission state and the
 * upload's ResponseInfo, next to method and message.
 */
public class ErrorLogQinuRemoteDTO {
    private String filename;
    private String message;
    private String method;
    /**
     * permission is plain text, and the class sets no format for it.
     */
    private String permission;
    /**
     * info keeps the ResponseInfo reference passed to setInfo, not fields copied out of it.
     */
    private ResponseInfo info;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public ResponseInfo getInfo() {
        return info;
    }

    public void setInfo(ResponseInfo info) {
        this.info = info;
    }
}
