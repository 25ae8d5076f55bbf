/*
 * Pairs one phase with an array of tags; it is Serializable, so it travels inside a serialized
 * contact record.
 */
package cn.obrotec.sa.dto.contact.history;

import java.io.Serializable;

/**
 * The sale phase of a contact record and the labels chosen for it.
 */
public class HistoryPhaseTagDTO implements Serializable {
    private String phase;
    private String[] tag;

    public String getPhase() {
        return phase;
    }

    public String[] getTag() {
        return tag;
    }
}
