/*
 * Holds a car offered for replacement: its type, purchase date and mileage, each nullable and set
 * by the caller.
 */
package cn.obrotec.sa.dto.lead;

import java.util.Date;

/**
 * 置换车型实体类
 */
public class ReplaceCarDTO {
    private String carType;
    private Date buyOn;
    /**
     * mileage is a boxed Integer with no unit or range check here; it can be null and is returned
     * exactly as set.
     */
    private Integer mileage;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(Date buyOn) {
        this.buyOn = buyOn;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }
}
