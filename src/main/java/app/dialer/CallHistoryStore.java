/*
 * Keeps the call log as a single JSON array string under the entries key of the
 * dradavan_call_history preferences. loadEntries decodes that string into CallLogEntry objects.
 * saveEntries encodes a list and overwrites the whole stored value.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.SerializationStrategy;

public final class CallHistoryStore {
	public static final CallHistoryStore INSTANCE = new CallHistoryStore();
	/**
	 * Ignoring unknown keys lets stored entries that carry extra fields still decode instead of
	 * throwing.
	 */
	public static final Json historyJson        = JsonKt.Json(Json.Default, builder -> {
		builder.setIgnoreUnknownKeys(true);
		return Unit.INSTANCE;
	});

	public static List/*<CallLogEntry>*/ loadEntries(Context ctx) {
		// Begins as an empty list, so a missing key, a null decode or any exception all give an
		// empty history.
		List entries = Collections.emptyList();
		Intrinsics.checkNotNullParameter(ctx, "context");

		try {

			SharedPreferences prefs = SpeedDialStore.open(ctx, "dradavan_call_history");

			String raw = prefs.getString("entries", null);
			if (raw != null) {
				Json json = CallHistoryStore.historyJson;
				List list = (List) json.decodeFromString(BuiltinSerializersKt.ListSerializer(CallLogEntry.Companion.serializer()), raw);
				if (list != null) {
					entries = list;
				}
			}
		} catch (Exception ignored) {
			// unreadable history counts as empty
		}

		return entries;
	}

	public static void saveEntries(Context ctx, List/*<CallLogEntry>*/ entries) {

		SharedPreferences.Editor editor = SpeedDialStore.open(ctx, "dradavan_call_history").edit();

		Json json = CallHistoryStore.historyJson;
		String out = json.encodeToString((SerializationStrategy) BuiltinSerializersKt.ListSerializer(CallLogEntry.Companion.serializer()), entries);

		// Each save replaces the whole list, so callers must pass the full history. apply writes
		// in the background without reporting errors.
		editor.putString("entries", out);
		editor.apply();
	}
}
