package app.dialer;

import android.content.Context;
import android.util.Log;

// Background checks on Orbot. Mode 0 retries the start every 3 s until Tor is connected or 45 s
// have passed, then reports failure; mode 1 checks every 5 s that the SOCKS port still answers
// while connected. Both stop once another receiver has taken over.
public final class TorWatchdog implements Runnable {
	public final Context context;
	public final int mode;
	public final TorStatusReceiver token;

	public TorWatchdog(TorStatusReceiver torStatusReceiver, Context context) {
		this.mode = 0;
		this.token = torStatusReceiver;
		this.context = context;
	}

	public TorWatchdog(Context context, TorStatusReceiver torStatusReceiver) {
		this.mode = 1;
		this.context = context;
		this.token = torStatusReceiver;
	}

	@Override
	public void run() {
		try {
			switch (this.mode) {
				case 0: {
					TorStatusReceiver receiver = this.token;
					Context context = this.context;
					// The deadline is 45 s ahead; at 3 s per round that allows about 15 start
					// broadcasts.
					long deadline = System.currentTimeMillis() + 45000;
					int done = 0;
					while (done == 0 && System.currentTimeMillis() < deadline) {
						Thread.sleep(3000);
						synchronized (TorController.INSTANCE) {
							// A different receiver means a newer start owns the state, so this
							// watchdog stops without touching it.
							if (TorController.statusReceiver != receiver) {
								done = 1;
							} else if (TorController.state == TorState.CONNECTED) {
								done = 1;
							} else {
								TorController.sendStartBroadcast(context);
							}
						}
					}
					// Checked again under the lock so that a late CONNECTED or a newer receiver is
					// never overwritten with FAILED.
					synchronized (TorController.INSTANCE) {
						if (TorController.statusReceiver == receiver) {
							if (TorController.state != TorState.CONNECTED) {
								TorController.setState(TorState.FAILED);
							}
						}
					}
					return;
				}
				default: {
					TorController torController;
					TorStatusReceiver current;
					Context context = this.context;
					TorStatusReceiver receiver = this.token;
					do {
						Thread.sleep(5000);
						torController = TorController.INSTANCE;
						// Only the receiver read is locked; the state and the port probe are read
						// outside the lock.
						synchronized (TorController.INSTANCE) {
							current = TorController.statusReceiver;
						}
						if (current != receiver) {
							return;
						}
					} while (TorController.state != TorState.CONNECTED || TorController.isTorPortOpen());
					Log.i("DradavanTor", "Orbot's SOCKS port stopped answering while CONNECTED -- treating as an external disconnect");
					torController.onExternalDisconnect(context);
					return;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt ends the thread, with InterruptedException rethrown unchecked.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception unchanged from a method that cannot declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
