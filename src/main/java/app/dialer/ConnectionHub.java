package app.dialer;

import dev.dradavan.app.DradavanConnection;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.CopyOnWriteArraySet;

// Shared state for the active connection, plus the listeners told about status changes.
public abstract class ConnectionHub {
	/**
	 * volatile gives visibility across threads only; callers read it into a local before the null
	 * check and the use.
	 */
	public static volatile DradavanConnection connection;
	public static volatile String callerDisplay;
	public static volatile String callerNumber;
	public static volatile Integer callId;

	/**
	 * The copy-on-write set lets listeners be added or removed while notifyListeners iterates;
	 * each pass sees a snapshot.
	 */
	public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();

	// Passes the caller (number or resolved name) to every registered listener.
	public static void notifyListeners(String caller) {
		for (Function1 listener : (CopyOnWriteArraySet<Function1>) listeners) {
			listener.invoke(caller);
		}
	}
}
