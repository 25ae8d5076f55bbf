/*
 * Plain data holder for one image record: a name, a uri, a url and two nullable Boolean flags for
 * upload and sync state, filled through either constructor or the setters.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "HISTORY_IMAGE".
 */
public class HistoryImage {

    private String name;
    private String uri;
    /**
     * Boxed Boolean, so null is distinct from false and callers must check for null before
     * unboxing either flag.
     */
    private Boolean isUploaded;
    private Boolean isSync;
    private String url;

    public HistoryImage() {
    }

    public HistoryImage(String name, String uri, Boolean isUploaded, Boolean isSync, String url) {
        this.name = name;
        this.uri = uri;
        this.isUploaded = isUploaded;
        this.isSync = isSync;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
