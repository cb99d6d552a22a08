package app.dialer;

import dev.dradavan.app.DradavanConnectionService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StatusNotifier {
    /**
     * Passes the text to the connection service's status listener, if one is set.
     */
    public static void notifyStatus(String text) {
        // Text must not be null, even when no listener is set.
        Intrinsics.checkNotNullParameter(text, "text");
        Function1<String, Unit> listener = DradavanConnectionService.statusListener;
        if (listener != null) listener.invoke(text);
    }
}
