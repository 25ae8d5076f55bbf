/*
 * Carries a sign-in response: a status and message, an account figure, cumulative and kept day
 * counts, the list of day entries, two lists of SignInLocalDTO items and a double flag. Every
 * accessor passes its value through unchanged except getAccount, which scales the stored number
 * down on read. All fields are boxed, so each can be null when the sender left it out.
 */
package cn.obrotec.sa.dto.signin;

import java.util.List;

public class SignInDTO {

	private String status;

	private String message;
	// 账户现金
	private Double account;
	// 累积签到
	private Integer cumulativeDay;
	// 累积保持
	private Integer keepDay;
	// 周日-周一
	private List<SignInDayDTO> signIn;
	// 本地商城
	private List<SignInLocalDTO> local;
	// 其他商品
	private List<SignInLocalDTO> other;
	// 是否双倍
	private Boolean isDouble;

	public SignInDTO() {
	}

	public Boolean getIsDouble() {
		return isDouble;
	}

	public void setIsDouble(Boolean isDouble) {
		this.isDouble = isDouble;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The setter stores the raw number and only this getter divides by 100, so setAccount(1250.0)
	 * reads back as 12.5 and a set-then-get round trip is not the identity. A null account stays
	 * null instead of failing on unboxing.
	 */
	public Double getAccount() {
		return account == null ? null : account/100.0;
	}

	public void setAccount(Double account) {
		this.account = account;
	}

	public Integer getCumulativeDay() {
		return cumulativeDay;
	}

	public void setCumulativeDay(Integer cumulativeDay) {
		this.cumulativeDay = cumulativeDay;
	}

	public Integer getKeepDay() {
		return keepDay;
	}

	public void setKeepDay(Integer keepDay) {
		this.keepDay = keepDay;
	}

	public List<SignInDayDTO> getSignIn() {
		return signIn;
	}

	public void setSignIn(List<SignInDayDTO> signIn) {
		this.signIn = signIn;
	}

	public List<SignInLocalDTO> getLocal() {
		return local;
	}

	public void setLocal(List<SignInLocalDTO> local) {
		this.local = local;
	}

	public List<SignInLocalDTO> getOther() {
		return other;
	}

	public void setOther(List<SignInLocalDTO> other) {
		this.other = other;
	}

}
