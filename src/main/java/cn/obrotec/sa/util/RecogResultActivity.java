/*
 * Only a static container; both checks below match the whole string with a regex and treat null as
 * invalid.
 */
package cn.obrotec.sa.util;

/**
 * Holds RegExUtil, the format checks of a phone number and an e-mail address typed into the
 * profile.
 */
public class RecogResultActivity {

	public static class RegExUtil {

		/**
		 * 11 digits starting with 1, e.g. 13800138000.
		 */
		public static boolean isMobile(String phone) {
			// matches must cover the whole string, so spaces or a +86 prefix fail.
			return phone != null && phone.matches("1\\d{10}");
		}

		/**
		 * name@domain.suffix, e.g. li.ming@example.com.
		 */
		public static boolean isEmail(String email) {
			// At least one dot must follow the @, so name@localhost fails.
			return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
		}
	}
}
