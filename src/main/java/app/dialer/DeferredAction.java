/*
 * Runs a call-log row action for MainActivity. Kind 0 dials the entry's number. Any other kind
 * adds the entry to, or removes it from, the speed dial, passing a ContactLoader of kind 4 so the
 * call history is reloaded afterwards.
 */
package app.dialer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import dev.dradavan.app.MainActivity;

/** Call-log action selected by kind: 0 starts a call, otherwise toggles the speed-dial entry. */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final CallLogEntry payload;

    public DeferredAction(MainActivity mainActivity, CallLogEntry callLogEntry, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.payload = callLogEntry;
    }

    @Override
    public final Object invoke() {
        Unit voidResult = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        CallLogEntry callLogEntry = this.payload;
        switch (this.kind) {
            case 0:
                mainActivity.startCall(callLogEntry.number);
                break;
            default:
                String number = callLogEntry.number;
                // Both the number and the display text of the entry are handed over, so the
                // speed-dial entry can be labelled with what the log row showed.
                mainActivity.toggleSpeedDialEntry(number, callLogEntry.display, new ContactLoader(mainActivity, 4));
                break;
        }
        return voidResult;
    }
}
