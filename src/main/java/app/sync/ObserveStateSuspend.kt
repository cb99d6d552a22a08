package app.sync

import common.Logger

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

import tracking.TrackingLog

/**
 * Flow body: registers a [StateListener] with the source's tracker, then suspends until the scope is closed.
 */
class ObserveStateSuspend(val source: StateController) : suspend (ProducerScope<Any?>) -> Unit {
    /**
     * Registration and the first state delivery both happen under the tracker lock, so no state
     * change can reach this listener before its initial value does.
     */
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        val listener = StateListener(source, scope)
        val tracker = source.tracker
        synchronized(tracker.lock) {
            // A listener that is already registered makes add return false; it then gets no second
            // initial state and tracking is not restarted.
            if (tracker.listeners.add(listener)) {
                // The first listener reads the initial state and starts tracking
                if (tracker.listeners.size == 1) {
                    // Only the first listener reads the state and starts tracking; later listeners
                    // get the stored state.
                    tracker.state = tracker.readState()
                    Logger.get().debug(
                        TrackingLog.TAG,
                        tracker.javaClass.simpleName + ": initial state = " + tracker.state
                    )
                    tracker.startTracking()
                }
                listener.onStateChanged(tracker.state)
            }
        }
        // Suspends until the scope closes, then runs CloseAction for this listener.
        scope.awaitClose(CloseAction(source, 0, listener))
    }
}
