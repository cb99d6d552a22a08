/*
 * Runs one of four small jobs chosen by mode, casting its two stored objects to whatever that mode
 * needs. Mode 0 sends the encrypted hangup marker over the call socket and then closes the socket.
 * Mode 1 resolves a peer display name. Mode 2 looks up a caller name for each favourite and posts
 * the pairs to the main activity's UI thread. Any other mode formats the device key and posts it
 * to the settings screen. View work is handed to runOnUiThread rather than done on the calling
 * thread.
 */
package app.dialer;

import app.util.AppUtils;
import app.main.ShowFavouritesTask;
import app.dradavan.StunSocket;
import app.voice.CallKeys;

import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.MainActivity;
import dev.dradavan.app.SettingsActivity;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.Pair;

/**
 * Modes 0, 2 and 3 return the shared kotlin.Unit.INSTANCE. Mode 1 returns the resolved display name.
 */
public final class BackgroundJob implements Function0 {
	/**
	 * Selects the branch in invoke. Every value other than 0, 1 and 2 falls to the default branch,
	 * which treats first as a SettingsActivity.
	 */
	public final   int mode;
	public final Object first;
	public final Object second;

	public BackgroundJob(Object first, int mode, Object second) {
		this.mode = mode;
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object invoke() {
		Unit result = Unit.INSTANCE;

		Object owner = this.first;
		Object peer  = this.second;
		switch (this.mode) {
			case 0: {
				StunSocket socket = (StunSocket)owner;
				CallKeys   keys   = (CallKeys)peer;

				try {
					// A failed send is only logged as a warning. The finally block still closes
					// the socket, so it is closed whether or not the peer was told.
					socket.send(keys.encrypt(CallSession.magic));
				} catch (Exception e) {
					Log.w("DradavanCallSession", "failed to notify peer of hangup (non-fatal)", e);
				} finally {
					socket.close();
				}
				return result;
			}
			case 1:
				return DradavanConnection.resolvePeerDisplayName((DradavanConnection)owner, (String)peer);
			case 2: {
				List favourites = (List)owner;

				MainActivity activity = (MainActivity)peer;

				// Each favourite is paired with the name looked up for its number, in the order
				// the favourites list iterates.
				ArrayList list = new ArrayList(favourites.size());

				Iterator iterator = favourites.iterator();

				while(iterator.hasNext()) {
					Favourite entry = (Favourite)iterator.next();
					String name = AppUtils.lookupCallerName(activity, entry.number);

					list.add(new Pair(entry, name));
				}

				activity.runOnUiThread(new ShowFavouritesTask(activity, list));
				return result;
			}
			default: {
				SettingsActivity activity = (SettingsActivity)owner;
				// Stays null if getting or formatting the key throws, and the DispatchTask is then
				// posted with null text.
				String deviceKeyText = null;

				try {
					deviceKeyText = ThemeUtils.formatBytes(AppIdentity.INSTANCE.getDeviceKey(activity));
				} catch (Exception ignored) {
				}

				activity.runOnUiThread(new DispatchTask(deviceKeyText, (View)peer, activity, 3));

				return result;
			}
		}
	}
}
