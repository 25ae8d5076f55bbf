/*
 * Generic page wrapper for list replies. Only data and total have setters, so code can build a
 * simple page itself; the other fields have no setters and stay null unless the page is read from
 * a reply.
 */
package cn.obrotec.sa.remote;

import java.util.Date;
import java.util.List;

/**
 * One page of a list read from the server: its items and the total count. Call-back task lists
 * also carry the list's time, the number finished and the finished percentage; a customer's
 * contact histories their counts by kind; the day's histories the user's, the store's average
 * and the store's highest count.
 */
public class Page<T> {
    private List<T> data;
    /**
     * total is a Long and totalCount an Integer, and either may be null, so check the one a given
     * list uses.
     */
    private Long total;
    private Integer totalCount;
    private Date time;
    private Integer finish;
    /**
     * percent is a String, not a number, so show it as given or parse it first.
     */
    private String percent;
    private Integer callInCount;
    private Integer callOutCount;
    private Integer smsCount;
    private Integer arriveCount;
    private Integer tryCarCount;
    private Integer myCount;
    /**
     * A Double because the store's average of integer counts can be fractional.
     */
    private Double avgCount;
    private Integer highestCount;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Date getTime() {
        return time;
    }

    public Integer getFinish() {
        return finish;
    }

    public String getPercent() {
        return percent;
    }

    public Integer getCallInCount() {
        return callInCount;
    }

    public Integer getCallOutCount() {
        return callOutCount;
    }

    public Integer getSmsCount() {
        return smsCount;
    }

    public Integer getArriveCount() {
        return arriveCount;
    }

    public Integer getTryCarCount() {
        return tryCarCount;
    }

    public Integer getMyCount() {
        return myCount;
    }

    public Double getAvgCount() {
        return avgCount;
    }

    public Integer getHighestCount() {
        return highestCount;
    }
}
