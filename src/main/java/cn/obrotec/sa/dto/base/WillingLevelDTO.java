/*
 * Holds a willing level setting and converts it to a WillingLevel entity through toWillingLevel.
 * That method copies each scalar field directly and encodes the day array as JSON text; the
 * accessors perform no checks.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.dao.WillingLevel;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class WillingLevelDTO {
    private String name;
    private String description;
    private String status;
    /**
     * Kept as an array here but handed to the entity only as JSON text built in toWillingLevel.
     */
    private String[] day;
    private Boolean firstRetouch;
    private String gapDay;
    private String times;
    private String represent;

    public WillingLevel toWillingLevel() {
        WillingLevel willingLevel = new WillingLevel();
        willingLevel.setName(getName());
        willingLevel.setDescription(getDescription());
        willingLevel.setStatus(getStatus());
        // Days are serialized with Gson into a JSON array string, so {"1","3"} becomes ["1","3"];
        // a null or empty array leaves day unset rather than storing "[]".
        if (getDay() != null && getDay().length > 0) {
            JsonArray array = new JsonArray();
            for (String da : getDay()) {
                JsonPrimitive jsonObject = new JsonPrimitive(da);
                array.add(jsonObject);
            }
            willingLevel.setDay(array.toString());
        }
        // firstRetouch is a Boolean, so a missing value is passed on as null rather than false.
        willingLevel.setFirstRetouch(getFirstRetouch());
        willingLevel.setGapDay(getGapDay());
        willingLevel.setTimes(getTimes());
        willingLevel.setRepresent(getRepresent());
        return willingLevel;
    }

    public String[] getDay() {
        return day;
    }

    public void setDay(String[] day) {
        this.day = day;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getFirstRetouch() {
        return firstRetouch;
    }

    public void setFirstRetouch(Boolean firstRetouch) {
        this.firstRetouch = firstRetouch;
    }

    public String getGapDay() {
        return gapDay;
    }

    public void setGapDay(String gapDay) {
        this.gapDay = gapDay;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getRepresent() {
        return represent;
    }

    public void setRepresent(String represent) {
        this.represent = represent;
    }
}
