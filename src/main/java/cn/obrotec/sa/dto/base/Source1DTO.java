/*
 * Pairs one source1 string with an array of source2 strings through plain accessors, with no
 * conversion or checks.
 */
package cn.obrotec.sa.dto.base;

public class Source1DTO {
    private String source1;
    private String[] source2;

    public String getSource1() {
        return source1;
    }

    public void setSource1(String source1) {
        this.source1 = source1;
    }

    public String[] getSource2() {
        return source2;
    }

    public void setSource2(String[] source2) {
        this.source2 = source2;
    }
}
