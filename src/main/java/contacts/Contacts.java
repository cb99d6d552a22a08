package contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import kotlin.Pair;

/** Caller names from the device's contacts. */
public final class Contacts {

    private Contacts() {
    }

    /**
     * The contact's name and the number for a number; a number with no contact gives the number
     * itself as the name and an empty number line.
     */
    public static Pair<String, String> lookupNameAndNumber(Context context, String number) {
        String name = contactName(context, number);
        return name != null ? new Pair<>(name, number) : new Pair<>(number, "");
    }

    /** The first letter of a name, upper-cased, or "#" when it holds none. */
    public static String initialOf(String name) {
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (Character.isLetter(c)) return String.valueOf(Character.toUpperCase(c));
            }
        }
        return "#";
    }

    private static String contactName(Context context, String number) {
        if (number == null || number.isEmpty()
                || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null && !name.isEmpty()) return name;
            }
        } catch (RuntimeException e) {
            // No contacts provider: the number stands for itself.
        }
        return null;
    }
}
