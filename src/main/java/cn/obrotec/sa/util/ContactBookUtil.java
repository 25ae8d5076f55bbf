/*
 * Reads phone numbers from the contacts provider and turns each into a ContactItem with a cleaned
 * number. getList queries only the display name and number columns, cleans each number, skips rows
 * with nothing left, and closes the cursor whatever happens.
 */
package cn.obrotec.sa.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class ContactBookUtil {

	/**
	 * 通讯录中的一个号码及其联系人姓名
	 */
	public static class ContactItem {
		private final String name;
		private final String phone;

		private ContactItem(String name, String phone) {
			this.name = name;
			this.phone = phone;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}
	}

	/**
	 * Every phone number of the phone's contacts, one item a number, ordered by name. Spaces,
	 * dashes and a leading +86 are taken out of the number, so "+86 138-0000-0000" reads
	 * "13800000000"; a contact without a name is named by its number.
	 */
	public static List<ContactItem> getList(Context context) {
		List<ContactItem> list = new ArrayList<ContactItem>();
		// The column order fixes the indexes used below: 0 is the name and 1 the number.
		String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER};
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// A null cursor gives an empty list.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				// Rows without a number are skipped.
				if (number == null) {
					continue;
				}
				// \s removes tabs and other whitespace as well as spaces.
				String phone = number.replaceAll("[\\s-]", "");
				if (phone.startsWith("+86")) {
					phone = phone.substring(3);
				}
				// A number made only of whitespace, dashes or "+86" is dropped.
				if (phone.length() == 0) {
					continue;
				}
				String name = cursor.getString(0);
				list.add(new ContactItem(name != null ? name : phone, phone));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
