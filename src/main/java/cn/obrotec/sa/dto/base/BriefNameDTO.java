/*
 * Holds an array of abbreviated brief names behind a plain getter and setter.
 */
package cn.obrotec.sa.dto.base;

public class BriefNameDTO {
    /**
     * 简称缩写
     */
    private String[] brief;

    public String[] getBrief() {
        return brief;
    }

    public void setBrief(String[] brief) {
        this.brief = brief;
    }
}
