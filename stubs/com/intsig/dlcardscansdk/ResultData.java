/*
 * Stand-in for the ID-card scanner SDK's recognition result (com.intsig.dlcardscansdk): the
 * name and ID number read from a card, passed back in the scan screen's result intent. The
 * stand-in scan screen recognises nothing, so it never hands one back.
 */
package com.intsig.dlcardscansdk;

import java.io.Serializable;

public class ResultData implements Serializable {

    private String name;

    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
