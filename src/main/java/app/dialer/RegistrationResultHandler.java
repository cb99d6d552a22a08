/*
 * Function2 callback that receives a re-registration Result and a Tor flag. It logs any failure
 * and turns a success into a Registered text built from the stored server host. It then records
 * the failure and Tor state in LiveStatus's static fields and forwards a new Result to
 * LiveStatus.listener when one is set. Mode 0 serves the two-minute ticker in TaskRunnable; the
 * other mode differs only in its log tag and message, which refer to a Tor state change.
 */
package app.dialer;

import android.content.Context;
import android.util.Log;

import app.core.Result;
import app.util.LiveStatus;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reports the outcome of a re-registration to the status listener held in
 * {@link LiveStatus}.
 */
public final class RegistrationResultHandler implements Function2 {
    /**
     * 0 logs under DialerRegTicker, any other value under DialerTor; the handling is otherwise the
     * same.
     */
    public final int mode;

    public final String number;

    public final Context context;

    @Override
    public final Object invoke(Object value, Object flag) {
        switch (this.mode) {
            case 0:
                {
                    String number = this.number;
                    Context context = this.context;
                    Result outcome = (Result) value;
                    boolean viaTor = ((Boolean) flag).booleanValue();
                    // exceptionOrNull yields the throwable only for a failed Result; the log call
                    // does not alter the value passed on.
                    Throwable err = Result.exceptionOrNull(outcome.value);
                    if (err != null) {
                        Log.w("DialerRegTicker", "periodic re-registration failed", err);
                    }
                    Object result = outcome.value;
                    // On success the value becomes display text, e.g. "Registered 555 with
                    // signaling.example" when no host is stored.
                    if (!(result instanceof Failure)) {
                        // A null context here throws before any LiveStatus field changes, so the
                        // listener is not called.
                        Intrinsics.checkNotNullParameter(context, "context");
                        String host = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("server_host", "signaling.example");
                        result = "Registered " + number + " with " + (host != null ? host : "signaling.example");
                    }
                    // The viaTor flag changes only on success, so a failure keeps the previous
                    // value.
                    LiveStatus.failed = result instanceof Failure;
                    if (!LiveStatus.failed) {
                        LiveStatus.viaTor = viaTor;
                    }
                    // Copying the listener to a local means the null check and the call use the
                    // same reference even if the field is replaced meanwhile.
                    Function1 listener = LiveStatus.listener;
                    if (listener != null) {
                        listener.invoke(new Result(result));
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    String number = this.number;
                    Context context = this.context;
                    Result outcome = (Result) value;
                    boolean viaTor = ((Boolean) flag).booleanValue();
                    Throwable err = Result.exceptionOrNull(outcome.value);
                    if (err != null) {
                        Log.w("DialerTor", "automatic re-registration after a Tor state change failed", err);
                    }
                    Object result = outcome.value;
                    if (!(result instanceof Failure)) {
                        Intrinsics.checkNotNull(context);
                        String host = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("server_host", "signaling.example");
                        result = "Registered " + number + " with " + (host != null ? host : "signaling.example");
                    }
                    // LiveStatus.failed reflects only the latest outcome, so a success clears an
                    // earlier failure.
                    LiveStatus.failed = result instanceof Failure;
                    if (!LiveStatus.failed) {
                        LiveStatus.viaTor = viaTor;
                    }
                    Function1 listener = LiveStatus.listener;
                    if (listener != null) {
                        listener.invoke(new Result(result));
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Parameter order is mode, context, number, unlike the field order; TaskRunnable calls it as
     * (0, ctx, myNumber).
     */
    public RegistrationResultHandler(int mode, Context context, String number) {
        this.mode = mode;
        this.number = number;
        this.context = context;
    }
}
