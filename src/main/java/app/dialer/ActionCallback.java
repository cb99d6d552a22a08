/*
 * Single Function1 whose mode picks one of three actions on the invoke argument. Mode 0 hands a
 * text to DradavanConnection.postSessionMessage with a Handler and connection and returns that
 * call's result. Other modes wrap a checked flag or a text in a runnable posted to MainActivity's
 * UI thread and return Unit at once, before the runnable runs.
 */
package app.dialer;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import dev.dradavan.app.DradavanConnection;
import dev.dradavan.app.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Mode 0 posts a session message, 1 and 2 update views on the UI thread.
 */
public final class ActionCallback implements Function1 {
    /**
     * Selects the branch in invoke: mode 1 expects a Boolean argument, while 0 and any other value
     * expect a String.
     */
    public final int mode;

    /**
     * A Handler in mode 0, a MainActivity otherwise.
     */
    public final Object target;

    /** Second captured value; its type depends on the mode. */
    public final Object argument;

    @Override
    public final Object invoke(Object arg) {
        Unit unit = Unit.INSTANCE;
        Object capture = this.argument;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                {
                    DradavanConnection c = (DradavanConnection) capture;
                    String text = (String) arg;
                    return DradavanConnection.postSessionMessage((Handler) target, c, text);
                }
            case 1:
                {
                    boolean checked = ((Boolean) arg).booleanValue();
                    MainActivity main = (MainActivity) target;
                    View btn = (View) capture;
                    main.runOnUiThread(new RunnableAction(btn, main, checked));
                    return unit;
                }
            default:
                {
                    String value = (String) arg;
                    // A null text fails here with Kotlin's null-parameter exception, before
                    // anything is posted.
                    Intrinsics.checkNotNullParameter(value, "text");
                    TextView display = (TextView) capture;
                    MainActivity main = (MainActivity) target;
                    main.runOnUiThread(new DispatchTask(display, main, value));
                    return unit;
                }
        }
    }

    public ActionCallback(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }
}
