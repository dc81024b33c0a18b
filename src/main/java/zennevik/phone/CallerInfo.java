package zennevik.phone;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

/**
 * Caller shown on the call screen and in the call notification: the contact's name, the number
 * with its type (null when the number is not in contacts) and the contact photo.
 */
public final class CallerInfo {
	public String name;
	public String details;
	public Bitmap photo;

	/**
	 * Looks the number up in contacts. An unknown number, or no contacts permission, gives the
	 * number itself as the name.
	 *
	 * @param highRes whether to prefer the full-size photo over the thumbnail
	 */
	public static CallerInfo lookup(Context context, String number, boolean highRes) {
		CallerInfo info = new CallerInfo();
		// A null or empty number gives "Unknown" and skips the lookup.
		info.name = (number != null && number.length() > 0) ? number : "Unknown";
		if (number == null || number.length() == 0) return info;

		// Encoded as one path segment, so characters like # or / are not read as URI syntax.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL };
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			// No match keeps the number as the name and details null.
			if (cursor == null || !cursor.moveToFirst()) return info;

			// Column indexes follow the projection: 0 id, 1 name, 2 type, 3 label.
			info.name = cursor.getString(1);
			// getTypeLabel uses the custom label only for the custom type.
			CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
					cursor.getInt(2), cursor.getString(3));
			info.details = type + " " + number;

			Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
			InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), contactUri, highRes);
			if (photoStream != null) {
				// A stream that does not decode leaves photo null.
				info.photo = BitmapFactory.decodeStream(photoStream);
			}
		} catch (SecurityException e) {
			// Without READ_CONTACTS the call throws; whatever was filled in before is kept.
			Log.e("CHU_Phone", "No access to contacts", e);
		}
		return info;
	}
}
