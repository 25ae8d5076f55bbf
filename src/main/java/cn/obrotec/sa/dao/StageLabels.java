/*
 * Holds one row of the STAGE_LABELS table: a Long id plus step, stage and label strings.
 * StageLabelsDao builds it with the four-argument constructor in column order when reading a row,
 * and calls setId with the generated row id after an insert.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "STAGE_LABELS".
 */
public class StageLabels {

    private Long id;
    private String step;
    private String stage;
    private String label;

    public StageLabels() {
    }

    public StageLabels(Long id, String step, String stage, String label) {
        this.id = id;
        this.step = step;
        this.stage = stage;
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
