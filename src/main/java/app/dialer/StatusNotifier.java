package app.dialer;

import dev.dradavan.app.DradavanConnectionService;
import functions.Callback1;
import runtime.Intrinsics;

public final class StatusNotifier {
    /**
     * Passes the text to the connection service's status listener, if one is set.
     */
    public static void notifyStatus(String text) {
        // Text must not be null, even when no listener is set.
        Intrinsics.checkNotNullParameter(text, "text");
        Callback1 listener = DradavanConnectionService.statusListener;
        if (listener != null) listener.invoke(text);
    }
}
