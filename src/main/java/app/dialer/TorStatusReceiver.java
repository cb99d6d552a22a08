/*
 * Maps the STATUS extra case-insensitively: ON sets CONNECTED and STARTING sets CONNECTING. A
 * missing extra, any other value, or OFF or STOPPING while not CONNECTED leaves the state
 * unchanged.
 */
package app.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

// Mirrors Orbot's status broadcasts into TorController; when Orbot goes off or stops while
// connected, the external disconnect is handled on a background thread.
public final class TorStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		Intrinsics.checkNotNullParameter(receiverContext, "receiverContext");
		Intrinsics.checkNotNullParameter(intent, "intent");
		String status = intent.getStringExtra("org.torproject.android.intent.extra.STATUS");
		Log.d("DradavanTor", "Orbot status broadcast: " + status);
		// The CONNECTED constant serves twice: it is the state set for ON and the state the last
		// branch compares against.
		TorState torState = TorState.CONNECTED;
		if (status != null && status.equalsIgnoreCase("ON")) {
			TorController.setState(torState);
		} else if (status != null && status.equalsIgnoreCase("STARTING")) {
			TorController.setState(TorState.CONNECTING);
		} else {
			if (TorController.state == torState && ((status != null && status.equalsIgnoreCase("OFF")) || (status != null && status.equalsIgnoreCase("STOPPING")))) {
				// Runs on a separate thread because onReceive is called on the main thread and
				// must return quickly.
				new Thread(new TaskRunnable(receiverContext, 1), "dradavan-tor-external-disconnect").start();
			}
		}
	}
}
