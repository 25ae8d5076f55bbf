/*
 * Holds one row of the SOURCE table: a Long id and two strings. SourceDao creates it with the
 * three-argument constructor when reading a row and uses the setters when refreshing it or storing
 * a generated id.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "SOURCE".
 */
public class Source {

    private Long id;
    private String source1;
    private String source2;

    public Source() {
    }

    public Source(Long id, String source1, String source2) {
        this.id = id;
        this.source1 = source1;
        this.source2 = source2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource1() {
        return source1;
    }

    public void setSource1(String source1) {
        this.source1 = source1;
    }

    public String getSource2() {
        return source2;
    }

    public void setSource2(String source2) {
        this.source2 = source2;
    }

}
