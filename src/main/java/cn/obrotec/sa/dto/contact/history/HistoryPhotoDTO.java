/*
 * Names one photo and gives two image URLs, small for a thumbnail and big for the full view; it is
 * Serializable, so it can travel with its record.
 */
package cn.obrotec.sa.dto.contact.history;

import java.io.Serializable;

/**
 * One photo of a contact record: its file name and the URLs of the small and big image.
 */
public class HistoryPhotoDTO implements Serializable {
    private String name;
    private String small;
    private String big;

    public String getName() {
        return name;
    }

    public String getSmall() {
        return small;
    }

    public String getBig() {
        return big;
    }
}
