package app.dialer;

import android.content.Context;
import android.util.Log;

import functions.Callback1;
import functions.Callback2;
import results.Failure;
import results.Result;
import results.VoidResult;
import runtime.Intrinsics;
import shared.CallUtils;

/**
 * Reports the outcome of a re-registration to the status listener held in
 * {@link CallUtils}.
 */
public final class RegistrationResultHandler implements Callback2 {
    public final int mode;

    public final String label;

    public final Context context;

    @Override
    public final Object invoke(Object value, Object flag) {
        // Both modes run the same steps and differ only in the log tag and message.
        switch (this.mode) {
            case 0:
                {
                    String label = this.label;
                    Context context = this.context;
                    Result outcome = (Result) value;
                    // The flag must be a Boolean; null fails on unboxing.
                    boolean silent = ((Boolean) flag).booleanValue();
                    // A failure is logged, then still passed to the listener as the Failure value.
                    Throwable err = Result.exceptionOf(outcome.value);
                    if (err != null) {
                        Log.w("DialerRegTicker", "periodic re-registration failed", err);
                    }
                    Object result = outcome.value;
                    // On success the value becomes display text, e.g. "Registered 555 with
                    // server.example" when no host is stored.
                    if (!(result instanceof Failure)) {
                        Intrinsics.checkNotNullParameter(context, "context");
                        String host = context.getSharedPreferences("dradavan_config", 0).getString("server_host", "server.example");
                        result = "Registered " + label + " with " + (host != null ? host : "server.example");
                    }
                    // The silent flag changes only on success, so a failure keeps the previous
                    // value.
                    CallUtils.registrationFailed = result instanceof Failure;
                    if (!CallUtils.registrationFailed) {
                        CallUtils.registrationSilent = silent;
                    }
                    // Without a listener the result is dropped, but the flags above are still
                    // updated.
                    Callback1 status = CallUtils.statusListener;
                    if (status != null) {
                        status.invoke(new Result(result));
                    }
                    return VoidResult.INSTANCE;
                }
            default:
                {
                    String label = this.label;
                    Context context = this.context;
                    Result outcome = (Result) value;
                    boolean silent = ((Boolean) flag).booleanValue();
                    Throwable err = Result.exceptionOf(outcome.value);
                    if (err != null) {
                        Log.w("DialerTor", "automatic re-registration after a Tor state change failed", err);
                    }
                    Object result = outcome.value;
                    if (!(result instanceof Failure)) {
                        Intrinsics.checkNotNull(context);
                        String host = context.getSharedPreferences("dradavan_config", 0).getString("server_host", "server.example");
                        result = "Registered " + label + " with " + (host != null ? host : "server.example");
                    }
                    CallUtils.registrationFailed = result instanceof Failure;
                    if (!CallUtils.registrationFailed) {
                        CallUtils.registrationSilent = silent;
                    }
                    Callback1 status = CallUtils.statusListener;
                    if (status != null) {
                        status.invoke(new Result(result));
                    }
                    return VoidResult.INSTANCE;
                }
        }
    }

    public RegistrationResultHandler(int mode, Context context, String label) {
        this.mode = mode;
        this.label = label;
        this.context = context;
    }
}
