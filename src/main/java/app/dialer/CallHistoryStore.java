package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public final class CallHistoryStore {
	public static final CallHistoryStore INSTANCE = new CallHistoryStore();
	public static final a3.r_2 historyJson        = l3.l_2.a(new E2.s_2(1));

	public static List/*<CallLogEntry>*/ loadEntries(Context ctx) {
		// This default is returned unchanged when nothing is stored, parsing yields null, or any
		// step throws.
		List entries = p2.q_2.a;
		E2.h.e(ctx, "context");

		try {
			D.d_2 builder = new D.d_2(ctx);
			builder.m();

			// saveEntries opens the same preferences name with the same builder setup. If the two
			// differ, saved history is not read back.
			SharedPreferences prefs = k0.e_2.a(ctx, "dradavan_call_history", builder.b());

			String raw = prefs.getString("entries", null);
			if (raw != null) {
				a3.c_2 json = CallHistoryStore.historyJson;
				List list = (List) json.a(new Z2.c_2(CallLogEntry.Companion.serializer(), 0), raw);
				if (list != null) {
					entries = list;
				}
			}
		} catch (Exception ignored) {
			// unreadable history counts as empty
		}

		return entries;
	}

	/**
	 * Unlike loadEntries, this catches nothing, so failures reach the caller.
	 */
	public static void saveEntries(Context ctx, List/*<CallLogEntry>*/ entries) {
		D.d_2 builder = new D.d_2(ctx);
		builder.m();

		SharedPreferences.Editor editor = k0.e_2.a(ctx, "dradavan_call_history", builder.b()).edit();

		a3.c_2 json = CallHistoryStore.historyJson;
		String out = json.b(new Z2.c_2(CallLogEntry.Companion.serializer(), 0), entries);

		k0.d_2 prefsEditor = (k0.d_2)editor;
		prefsEditor.putString("entries", out);
		prefsEditor.apply();
	}
}
