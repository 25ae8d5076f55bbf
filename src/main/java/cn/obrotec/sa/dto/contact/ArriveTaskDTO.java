/*
 * Carries a downloaded arrive task and maps it onto the local ArriveTask entity, keeping the
 * server's customer id as the remote customer id.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;

import java.util.Date;

/**
 * Wire-side form of an arrive (store visit) task, converted to an ArriveTask entity by
 * toArriveTask. The caller links the local customer afterwards.
 */
public class ArriveTaskDTO {
    private String id;
    private CustomerDTO customer;
    private Date scheduleDate;

    /**
     * Requires a non-null customer. The task is kept for the signed-in user, who downloaded it.
     */
    public ArriveTask toArriveTask() {
        ArriveTask arriveTask = new ArriveTask();
        arriveTask.setId(id);
        // Throws NullPointerException when the task has no customer; only the customer's id is
        // kept, not the rest of its data.
        arriveTask.setRemoteCustomerId(customer.getId());
        arriveTask.setScheduleDate(scheduleDate);
        // The owner comes from whoever is signed in when the conversion runs, not from the task's
        // own data.
        arriveTask.setUserId(App.getLoginUser().getId());
        return arriveTask;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }
}
