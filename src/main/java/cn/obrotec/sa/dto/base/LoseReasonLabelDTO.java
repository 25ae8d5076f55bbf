/*
 * Wraps one array of lose-reason strings; the getter returns the stored array itself.
 */
package cn.obrotec.sa.dto.base;

public class LoseReasonLabelDTO {
	private String[] loseReasonArr;

	public String[] getLoseReasonArr() {
		return loseReasonArr;
	}

	public void setLoseReasonArr(String[] loseReasonArr) {
		this.loseReasonArr = loseReasonArr;
	}
}
