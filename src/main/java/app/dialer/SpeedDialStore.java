package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.Json;

import java.util.ArrayList;
import java.util.List;

// Encrypted store for the speed-dial favourites, kept as a JSON list under a single preference key.
public final class SpeedDialStore {
	public static final SpeedDialStore INSTANCE = new SpeedDialStore();

	public static final a3.r_2 serializer = l3.l_2.a(new E2.s_2(5));

	// Removes every entry whose number equals `number` and saves the rest.
	public final synchronized void omit(Context context, String number) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(number, "number");
		Iterable load = load(context);
		ArrayList arrayList = new ArrayList();
		for (Object obj : load) {
			// Every match is dropped, so duplicates of one number go together; a number that is
			// not present still rewrites the list unchanged.
			if (!Intrinsics.areEqual(((Favourite) obj).number, number)) {
				arrayList.add(obj);
			}
		}
		save(context, arrayList);
	}

	public static void save(Context context, ArrayList list) {
		D.d_2 builder = new D.d_2(context);
		builder.m();
		SharedPreferences.Editor edit = k0.e_2.a(context, "dradavan_speed_dial", builder.b()).edit();
		Json json = serializer;
		String encodeToString = json.encodeToString(new Z2.c_2(Favourite.Companion.serializer(), 0), list);
		k0.d_2 editor = (k0.d_2) edit;
		editor.putString("entries", encodeToString);
		// apply() writes to disk asynchronously, while the in-memory preference changes at once.
		editor.apply();
	}

	// Returns the saved favourites, or an empty list if none are stored or they cannot be read.
	public static List load(Context context) {
		// This default empty list is immutable, so callers must not add to it.
		List entries = EmptyList.INSTANCE;
		Intrinsics.checkNotNullParameter(context, "context");
		try {
			D.d_2 builder = new D.d_2(context);
			builder.m();
			String string = k0.e_2.a(context, "dradavan_speed_dial", builder.b()).getString("entries", null);
			if (string != null) {
				Json json = serializer;
				List decodeFromString = (List) json.decodeFromString(new Z2.c_2(Favourite.Companion.serializer(), 0), string);
				if (decodeFromString != null) {
					entries = decodeFromString;
				}
			}
		} catch (Exception unused) {
		}
		return entries;
	}
}
