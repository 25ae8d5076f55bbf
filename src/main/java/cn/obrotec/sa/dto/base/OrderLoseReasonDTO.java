/*
 * Pairs a reason name with a list of LoseReasonDTO sub-entries; both are stored and returned as
 * given.
 */
package cn.obrotec.sa.dto.base;

import java.util.List;

public class OrderLoseReasonDTO {
	private String name;
	private List<LoseReasonDTO> subreason;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<LoseReasonDTO> getSubreason() {
		return subreason;
	}

	public void setSubreason(List<LoseReasonDTO> subreason) {
		this.subreason = subreason;
	}
}
