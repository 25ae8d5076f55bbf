package cn.obrotec.sa.dto.report;

/**
 * One row of the sale phase report. No caller reads its fields.
 */
public class PhaseReportDTO {
}
