/*
 * An InputFilter for amount fields that checks the whole text an edit would produce against a
 * pattern and rejects the edit when it does not match; subclasses pass a different pattern through
 * the protected constructor.
 */
package cn.obrotec.sa.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入过滤：只能输入数字、千分位逗号和一个小数点，小数点后最多两位。
 * The commas are allowed because the amount fields show their values grouped, e.g. "1,000,000".
 */
public class CashierInputFilter implements InputFilter {

	/**
	 * Digits and commas in any order, then optionally a point and up to two digits; the empty
	 * string and "12." also match, so partial input can be typed.
	 */
	private static final Pattern GROUPED_MONEY = Pattern.compile("[0-9,]*(\\.[0-9]{0,2})?");

	private final Pattern pattern;

	public CashierInputFilter() {
		this(GROUPED_MONEY);
	}

	protected CashierInputFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * Keeps the change when the text it would give is still an amount, and drops it otherwise.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Rebuilds the text the edit would give: the old text before the change, the new
		// characters, then the old text after it. For "12.3" with "4" typed at the end this is
		// "12.34".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		// Returning null accepts the change as typed, and returning "" inserts nothing, so
		// "12.345" is refused and the field keeps "12.34".
		return pattern.matcher(result).matches() ? null : "";
	}
}
