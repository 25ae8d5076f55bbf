/*
 * Makes an input field display lowercase letters as capitals, while its text keeps what was typed.
 */
package cn.obrotec.sa.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入的小写字母显示为大写（VIN码）
 */
public class TransformationUtil extends ReplacementTransformationMethod {

	/**
	 * Paired by index: LOWER[i] is shown as UPPER[i], so both arrays must keep the same length and
	 * order.
	 */
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
