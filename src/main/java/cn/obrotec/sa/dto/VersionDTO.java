/*
 * Read-only holder: no field is assigned inside the class.
 */
package cn.obrotec.sa.dto;

/**
 * Latest app version offered by the server: version code and name, whether the update is forced,
 * where to download it and what it brings.
 */
public class VersionDTO {
    /**
     * This field is a primitive int, so an absent version code reads as 0, not null.
     */
    private int androidVerCode;
    private String androidVer;
    /**
     * forceUpdate is text, not a boolean, and the class does not say which values mean forced.
     */
    private String forceUpdate;
    private String url;
    private String content;

    public int getAndroidVerCode() {
        return androidVerCode;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
