package app.dialer;

import android.widget.TextView;

import dev.dradavan.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.core.Result;

// Receives the name-lookup result and handles it on the UI thread.
public final class LookupCallback implements Function1 {
	public final MainActivity activity;
	public final TextView statusView;
	public final String typed;

	public LookupCallback(TextView statusView, MainActivity activity, String typed) {
		this.activity = activity;
		this.statusView = statusView;
		// typed holds the typed text, which need not be a phone number.
		this.typed = typed;
	}

	@Override
	public Object invoke(Object result) {
		// The result may arrive off the main thread, so the status view is used only from the
		// posted UI-thread task.
		Result resultWrapped = (Result) result;
		activity.runOnUiThread(new MultiStepTask(resultWrapped, statusView, typed, activity, 0));
		return Unit.INSTANCE;
	}
}
