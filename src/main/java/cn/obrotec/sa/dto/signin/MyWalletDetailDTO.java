/*
 * Plain data holder pairing a name, a sign-in time and a cash amount, exposed through one getter
 * and setter per field with no conversion of any value.
 */
package cn.obrotec.sa.dto.signin;

import java.util.Date;

public class MyWalletDetailDTO {
	private String name;// 名称

	private Date signOn; // 签到时间

	private Double amount;// 现金

	public MyWalletDetailDTO() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getSignOn() {
		return signOn;
	}

	public void setSignOn(Date signOn) {
		this.signOn = signOn;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

}
