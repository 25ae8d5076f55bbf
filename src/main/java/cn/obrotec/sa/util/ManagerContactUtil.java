/*
 * Adds a customer's name and mobile number to the phone's contacts, and checks whether a number is
 * already stored. getContactPeople tells whether a number is new; InsertContact adds it without a
 * duplicate check of its own, so the check has to come first when duplicates matter.
 */
package cn.obrotec.sa.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * 把客户电话存入手机通讯录
 */
public class ManagerContactUtil {

	/**
	 * Looks the number up in the phone's contacts: true when no contact has it yet (so it can be
	 * added), false when one has.
	 */
	public boolean getContactPeople(Context context, String phone) {
		// PhoneLookup compares numbers loosely, so a stored number written with spaces or a
		// country code can still match; Uri.encode keeps characters such as + or # from breaking
		// the path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
		// A null cursor means the provider could not be queried, and it is treated as no match.
		if (cursor == null) {
			return true;
		}
		try {
			return cursor.getCount() == 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 新建联系人：姓名和手机号
	 */
	public void InsertContact(Context context, String name, String phone) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// An empty raw contact row is inserted only to get the id that ties the name row and the
		// number row below to one contact.
		Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);

		// values is reused, so it is cleared before each row; otherwise the previous row's keys
		// would be written again.
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);

		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phone);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, values);
	}
}
