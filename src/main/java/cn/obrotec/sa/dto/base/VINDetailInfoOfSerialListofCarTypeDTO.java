/*
 * Outer level of the VIN stock tree: it pairs a car type name with its model entries and has
 * getters only.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One car type with its models, each holding the VINs in stock.
 */
public class VINDetailInfoOfSerialListofCarTypeDTO {
    private String name;
    private List<VINDetailInfoOfSerialListDTO> list;

    public String getName() {
        return name;
    }

    public List<VINDetailInfoOfSerialListDTO> getList() {
        return list;
    }
}
