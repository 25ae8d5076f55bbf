/*
 * Groups point figures (income, draw, yearly income and points spent) with an exchange flag and a
 * list of MyPointsDetailDTO entries. All fields are boxed, so each may be null when unset, and
 * every accessor passes its value through unchanged.
 */
package cn.obrotec.sa.dto.support;

import java.util.List;

public class MyPointsDTO {

	private Integer income;

	private Integer draw;

	private Integer yearIncome;

	private Integer spendPoint;
	// 是否可以兑换
	private Boolean isExchange;

	/**
	 * setData keeps the list reference it is given, so later changes to that list show through
	 * getData.
	 */
	private List<MyPointsDetailDTO> data;

	public MyPointsDTO() {

	}

	public Integer getSpendPoint() {
		return spendPoint;
	}

	public void setSpendPoint(Integer spendPoint) {
		this.spendPoint = spendPoint;
	}

	public Integer getDraw() {
		return draw;
	}

	public void setDraw(Integer draw) {
		this.draw = draw;
	}

	public Integer getYearIncome() {
		return yearIncome;
	}

	public void setYearIncome(Integer yearIncome) {
		this.yearIncome = yearIncome;
	}

	public Integer getIncome() {
		return income;
	}

	public void setIncome(Integer income) {
		this.income = income;
	}

	public Boolean getIsExchange() {
		return isExchange;
	}

	public void setIsExchange(Boolean isExchange) {
		this.isExchange = isExchange;
	}

	public List<MyPointsDetailDTO> getData() {
		return data;
	}

	public void setData(List<MyPointsDetailDTO> data) {
		this.data = data;
	}

}
