/*
 * Applies the same whole-text amount check as CashierInputFilter, with a pattern that allows no
 * commas.
 */
package cn.obrotec.sa.util;

import java.util.regex.Pattern;

/**
 * 金额输入过滤（无千分位）：只能输入数字和一个小数点，小数点后最多两位，例如 "15.5"
 */
public class CashierInputFilter2 extends CashierInputFilter {

	private static final Pattern MONEY = Pattern.compile("[0-9]*(\\.[0-9]{0,2})?");

	public CashierInputFilter2() {
		super(MONEY);
	}
}
