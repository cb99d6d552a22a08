package app.dialer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.core.Result;
import app.util.LiveStatus;
import dev.dradavan.app.PushServiceImpl;
import dev.dradavan.app.SettingsActivity;
import dev.dradavan.app.SetupWizardActivity;

import java.util.Arrays;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Handles the outcome of a push-endpoint registration. Depending on {@code kind} it records a
 * "Registered <number> with <host>" status (or the failure) in LiveStatus and notifies its
 * listener, and/or hands the result on to the owning component.
 */
public final class PushRegistrationCallback implements Function2 {
    private final int kind;
    private final ContextWrapper context;
    private final String number;

    /**
     * Both constructors store the same fields. They differ only in argument order and the declared
     * context type.
     */
    public PushRegistrationCallback(AppCompatActivity context, String number, int kind) {
        this.kind = kind;
        this.context = context;
        this.number = number;
    }

    public PushRegistrationCallback(String number, ContextWrapper context, int kind) {
        this.kind = kind;
        this.context = context;
        this.number = number;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Result result = (Result) p1;
        boolean viaTor = (Boolean) p2;
        // Kind 0 records status, kind 1 delegates, kind 2 records and also posts to Settings.
        // Other kinds only post to the wizard.
        switch (kind) {
            case 0: {
                String num = this.number;
                Context ctx = context;

                Object status = result.value;
                // A failure (Failure) is kept as it is. Anything else becomes text, e.g.
                // "Registered 5551234 with signaling.example" when server_host is unset.
                if (!(status instanceof Failure)) {
                    SharedPreferences pref = ctx.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
                    String host = pref.getString("server_host", "signaling.example");
                    status = String.format("Registered %s with %s", Arrays.copyOf(new Object[]{num, host != null ? host : "signaling.example"}, 2));
                }
                // LiveStatus.failed is overwritten on every call. LiveStatus.viaTor changes
                // only on success, so a failure keeps the previous flag.
                if (!(LiveStatus.failed = status instanceof Failure)) {
                    LiveStatus.viaTor = viaTor;
                }
                Function1 listener = LiveStatus.listener;
                if (listener != null) {
                    // The listener gets the status text or the failure, wrapped in a new Result.
                    listener.invoke(new Result(status));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // In kind 1 the context must be the PushServiceImpl.
                return PushServiceImpl.endpointRegistered(this.number, (PushServiceImpl) this.context, result, viaTor);
            }
            case 2: {
                SettingsActivity activity = (SettingsActivity) this.context;
                String number = this.number;
                Object status = result.value;
                if (!(status instanceof Failure)) {
                    SharedPreferences pref = activity.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE);
                    String host = pref.getString("server_host", "signaling.example");
                    status = String.format("Registered %s with %s", Arrays.copyOf(new Object[]{number, host != null ? host : "signaling.example"}, 2));
                }
                if (!(LiveStatus.failed = status instanceof Failure)) {
                    LiveStatus.viaTor = viaTor;
                }
                Function1 listener = LiveStatus.listener;
                if (listener != null) {
                    listener.invoke(new Result(status));
                }
                activity.runOnUiThread(new DispatchTask(activity, result, number, 2));
                return Unit.INSTANCE;
            }
            default: {
                // This branch leaves LiveStatus untouched. The setup wizard creates it with kind 3.
                SetupWizardActivity activity = (SetupWizardActivity) this.context;
                String number = this.number;
                activity.runOnUiThread(new DispatchTask(activity, result, number, 6));
                return Unit.INSTANCE;
            }
        }
    }
}
