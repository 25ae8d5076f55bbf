/*
 * Counts how often one phone number left its information through one channel; it is Serializable,
 * so it can be passed along in a list extra.
 */
package cn.obrotec.sa.dto.support;

import java.io.Serializable;

/**
 * How many times a phone number left its information through one channel (_id). Passed between
 * screens in a list extra.
 */
public class LeaveDetailDTO implements Serializable {
    private String _id;
    /**
     * Kept as a string, so parse it before doing any arithmetic with it.
     */
    private String count;

    /**
     * A detached copy for handing to the detail screen.
     */
    public LeaveDetailDTO toLeaveDetailDTO() {
        // The class has only _id and count, so this field-by-field copy is complete.
        LeaveDetailDTO dto = new LeaveDetailDTO();
        dto._id = _id;
        dto.count = count;
        return dto;
    }

    public String get_id() {
        return _id;
    }

    public String getCount() {
        return count;
    }
}
