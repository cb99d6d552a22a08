package app.dialer;

import android.app.Activity;
import android.widget.TextView;

import dev.dradavan.app.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Receives the name-lookup result and handles it on the UI thread.
public final class LookupCallback implements Function1 {
	public final MainActivity activity;
	public final TextView potentialMs;
	public final String num;

	public LookupCallback(TextView textView, MainActivity mainActivity, String callData) {
		this.activity = mainActivity;
		this.potentialMs = textView;
		// num holds the typed text, which need not be a phone number.
		this.num = callData;
	}

	@Override
	public Object invoke(Object obj) {
		// The result may arrive off the main thread, so the status view is used only from the
		// posted UI-thread task.
		app.core.Result resultWrapped = (app.core.Result) obj;
		final TextView textView = potentialMs;
		final String callData = num;
		final Activity context = activity;
		context.runOnUiThread(new MultiStepTask(resultWrapped, textView, callData, context, 0));
		return Unit.INSTANCE;
	}
}
