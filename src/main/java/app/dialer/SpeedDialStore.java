package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import kotlin.Unit;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Encrypted store for the speed-dial favourites, kept as a JSON list under a single preference key.
public final class SpeedDialStore {
	public static final SpeedDialStore INSTANCE = new SpeedDialStore();

	public static final Json json = JsonKt.Json(Json.Default, builder -> {
		builder.setIgnoreUnknownKeys(true);
		return Unit.INSTANCE;
	});

	// Removes every entry whose number equals `number` and saves the rest.
	public final synchronized void omit(Context context, String number) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(number, "number");
		Iterable entries = load(context);
		ArrayList kept = new ArrayList();
		for (Object entry : entries) {
			// Every match is dropped, so duplicates of one number go together; a number that is
			// not present still rewrites the list unchanged.
			if (!Intrinsics.areEqual(((Favourite) entry).number, number)) {
				kept.add(entry);
			}
		}
		save(context, kept);
	}

	public static void save(Context context, ArrayList list) {
		SharedPreferences.Editor editor = open(context, "dradavan_speed_dial").edit();
		String encoded = json.encodeToString(BuiltinSerializersKt.ListSerializer(Favourite.Companion.serializer()), list);
		editor.putString("entries", encoded);
		// apply() writes to disk asynchronously, while the in-memory preference changes at once.
		editor.apply();
	}

	// Takes the entry's number off the speed dial (every match, as omit does) when it is there,
	// else adds the entry; one load and one save. True when it added.
	public final synchronized boolean toggle(Context context, Favourite favourite) {
		ArrayList list = new ArrayList(load(context));
		boolean present = list.removeIf(obj -> Intrinsics.areEqual(((Favourite) obj).number, favourite.number));
		if (!present) {
			list.add(favourite);
		}
		save(context, list);
		return !present;
	}

	// The encrypted preferences file `name`, keyed by the app's AES256-GCM master key.
	static SharedPreferences open(Context context, String name) {
		try {
			MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
			return EncryptedSharedPreferences.create(context, name, masterKey,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
					EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		} catch (Exception e) {
			throw new IllegalStateException("cannot open " + name, e);
		}
	}

	// Returns the saved favourites, or an empty list if none are stored or they cannot be read.
	public static List load(Context context) {
		// This default empty list is immutable, so callers must not add to it.
		List entries = Collections.emptyList();
		Intrinsics.checkNotNullParameter(context, "context");
		try {
			String stored = open(context, "dradavan_speed_dial").getString("entries", null);
			if (stored != null) {
				List decoded = (List) json.decodeFromString(BuiltinSerializersKt.ListSerializer(Favourite.Companion.serializer()), stored);
				if (decoded != null) {
					entries = decoded;
				}
			}
		} catch (Exception unused) {
		}
		return entries;
	}
}
