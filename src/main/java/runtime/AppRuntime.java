package runtime;

import kotlin.jvm.functions.Function0;

/** Process-wide runtime state and the one helper that starts named background threads. */
public final class AppRuntime {

    /**
     * True while the main screen is in the foreground (MainActivity onResume to onPause): a ringing
     * call then shows in the in-app banner instead of the incoming-call notification.
     */
    public static volatile boolean mainScreenInForeground;

    private AppRuntime() {
    }

    /** Runs the block on a new thread with the given name and returns the thread. */
    public static Thread runAsync(String name, Function0<?> block) {
        Thread thread = new Thread(block::invoke, name);
        thread.start();
        return thread;
    }
}
