/*
 * Clears the stored call history when the dialog is confirmed, then reloads the history in the
 * activity.
 */
package app.dialer;

import android.content.DialogInterface;

import dev.dradavan.app.MainActivity;
import java.util.Collections;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialogConfirmListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        // Saves an empty list while holding the store's lock, so the clear does not interleave
        // with other locked writers. The reload runs only after the lock is released.
        synchronized (CallHistoryStore.INSTANCE) {
            CallHistoryStore.saveEntries(mainActivity, Collections.emptyList());
        }
        mainActivity.loadCallHistory();
    }
}
