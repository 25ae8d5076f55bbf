/*
 * Holds one car model's name and the VIN entries in stock for it. It is the inner level of the car
 * type, model and VIN tree that VINDetailInfoOfSerialListofCarTypeDTO holds.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One car model with the VINs in stock for it. lastOfCarType is set on the client to mark the
 * last model of a car type.
 */
public class VINDetailInfoOfSerialListDTO {
    private String name;
    private List<VINDetailInfoDTO> list;
    /**
     * Starts false, and only its setter changes it, so every model stays unmarked until the client
     * marks the last one.
     */
    private boolean lastOfCarType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VINDetailInfoDTO> getList() {
        return list;
    }

    public void setList(List<VINDetailInfoDTO> list) {
        this.list = list;
    }

    public boolean getLastOfCarType() {
        return lastOfCarType;
    }

    public void setLastOfCarType(boolean lastOfCarType) {
        this.lastOfCarType = lastOfCarType;
    }
}
