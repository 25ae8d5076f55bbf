/*
 * A mutable bean whose setters store values as given, without checks.
 */
package cn.obrotec.sa.dto.base;

import java.io.Serializable;

/**
 * One car in stock by VIN. Passed between screens in a list extra.
 */
public class VINDetailInfoDTO implements Serializable {
    private String _id;
    private String vinNumber;
    private String color;
    private String brand;
    private String serial;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
