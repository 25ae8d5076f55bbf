/*
 * Holds a cancelled task's source and due date; it is Serializable, so it can travel inside a
 * serialized contact record.
 */
package cn.obrotec.sa.dto.contact.history;

import java.io.Serializable;
import java.util.Date;

/**
 * The task a contact record cancelled: where the task came from and when it was due.
 */
public class HistoryCancelTaskDTO implements Serializable {
    private String source;
    private Date scheduleDate;

    public String getSource() {
        return source;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }
}
