/*
 * A recursive tree in which each node's child list holds nodes of the same type. How deep it goes
 * depends on the data, not on this class.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

/**
 * One node of the region tree: a province, city or county name with the regions under it.
 */
public class CitiesDTO {
    private String value;
    private List<CitiesDTO> child;

    public String getValue() {
        return value;
    }

    public List<CitiesDTO> getChild() {
        return child;
    }
}
