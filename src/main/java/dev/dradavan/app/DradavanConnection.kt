/*
 * Wraps one Telecom call as a Connection and drives a CallSession for either direction.
 * startOutgoingCall picks a call id and starts the caller side in the background, while onAnswer
 * takes the pending incoming id and number and starts the callee side. Session callbacks are
 * posted to the main looper, where onSessionActive marks the call active and terminate tears
 * everything down. terminate is guarded by the terminated flag, so the first cause wins; it clears
 * the shared ConnectionHub and ActiveCall slots, cancels notifications, ends the session, retracts
 * an unanswered ring and writes a history row. The peer display name, mute and speaker state feed
 * an ongoing notification that refreshOngoingNotification rebuilds on each change.
 */
package dev.dradavan.app

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.DisconnectCause
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import runtime.AppRuntime
import app.dialer.AppIdentity
import app.dialer.CallHistoryStore
import app.dialer.CallLogEntry
import app.dialer.CallSession
import app.dialer.CallType
import app.dialer.ConnectionHub
import app.dialer.ProximityLock
import app.dialer.TorController
import app.dialer.cancelCall
import app.dialer.declineCall
import java.net.Proxy
import kotlinx.coroutines.runBlocking
import androidx.core.app.NotificationManagerCompat
import app.runtime.ActiveCall
import app.client.SignalClient
import app.util.lookupCallerName
import util.showCallNotification
import util.showOngoingCallNotification

/**
 * One instance per call; context is used for notifications, preferences, the activity launch,
 * lookups and the session.
 */
class DradavanConnection(private val context: Context) : Connection() {

    /**
     * Set by newSession and null until a call is placed or answered, so sas, isMuted and endCall
     * all go through safe calls.
     */
    private var callSession: CallSession? = null
    /**
     * Its wake lock is acquired in onSessionActive and released in terminate.
     */
    private val proximityLock = ProximityLock(context)

    // Incoming call info, used in onAnswer
    var pendingIncomingCallId: Int? = null
    /**
     * A non-null pendingIncomingCallId is also what recordHistory uses to classify the call as
     * incoming.
     */
    var pendingIncomingCallerNumber: String? = null

    // Outgoing call: our generated call id and our own number, used to retract the ring
    // on the callee if the call ends before it goes active.
    private var outgoingCallId: Int? = null
    private var outgoingMyNumber: String? = null

    // Number recorded in call history: the dialed number, or the caller's number once answered.
    @Volatile private var historyPeerNumber: String? = null
    /**
     * Epoch millis at which the session went active; refreshOngoingNotification and recordHistory
     * treat 0 as not yet active.
     */
    @Volatile private var activeSinceMillis: Long = 0
    // Set once the session goes active, read by [recordHistory] after the session ends.
    @Volatile private var wentActive: Boolean = false
    // Display name for the peer, resolved off the main thread.
    @Volatile private var peerDisplay: String? = null
    // No-answer timeout, posted on the main looper.
    private var noAnswerTimeout: Runnable? = null
    /**
     * A single handler, so cancelNoAnswerTimeout can remove exactly the runnable that was posted.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Flipped once inside terminate's synchronized block; after that, terminate returns early and
     * refreshOngoingNotification stops redrawing.
     */
    @Volatile private var terminated: Boolean = false
    /**
     * Makes recordHistory log an outgoing call as DECLINED rather than MISSED_OUTGOING.
     */
    @Volatile private var declinedByPeer: Boolean = false
    @Volatile private var latestAudioState: CallAudioState? = null
    /**
     * The route to restore when speaker is turned off; it is cleared whenever Telecom reports a
     * non-speaker route, so a stale route is not restored.
     */
    @Volatile private var routeBeforeSpeaker: Int? = null

    /**
     * Wires four callbacks: status text, went active, ended with a message, and ended remotely.
     * Each state callback is posted to the main looper, so onSessionActive and terminate run there
     * even though the session work runs on a background task.
     */
    private fun newSession(): CallSession {
        val handler = Handler(Looper.getMainLooper())
        val session = CallSession(
            context,
            { text -> DradavanConnectionService.postStatus(text) },
            { handler.post { onSessionActive() } },
            { message ->
                handler.post {
                    // This is a substring match on the session's message; any other error text
                    // still ends the call with ERROR, but the call is logged as missed or incoming
                    // instead.
                    if (message.contains("declined the call")) declinedByPeer = true
                    terminate(DisconnectCause(DisconnectCause.ERROR), notifyPeer = false, peerToastMessage = message)
                }
            },
            { handler.post { terminate(DisconnectCause(DisconnectCause.REMOTE), notifyPeer = false) } }
        )
        // Stored before returning, so isMuted, sas and terminate's endCall reach this session even
        // before its background work starts.
        callSession = session
        return session
    }

    /** Retracts a still-ringing incoming offer from the callee's end when the caller cancels before an answer. */
    private fun notifyCalleeOfCancel(callId: Int, myNumber: String) {
        // Runs on a background task; a failure is only logged, because the local call is already
        // being torn down.
        AppRuntime.runAsync("dradavan-cancel-notify") {
            try {
                val proxy: Proxy? = TorController.INSTANCE.getProxy(context)
                // A fresh client for each request, closed by use once cancelCall returns;
                // runBlocking waits for the suspend call inside the background task.
                SignalClient(AppIdentity.getServerUrl(context), proxy, AppIdentity.fixedKeyBytes(), AppIdentity.INSTANCE.getDeviceKey(context)).use { client ->
                    runBlocking { client.cancelCall(callId, myNumber) }
                }
            } catch (e: Exception) {
                Log.w("DradavanConnSvc", "could not retract the ring on the callee (non-fatal)", e)
            }
        }
    }

    private fun notifyCallerOfDecline(callId: Int) {
        // With no stored own number there is nothing to send, so the decline notice is skipped.
        val myNumber = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE)
            .getString("my_number", null) ?: return
        AppRuntime.runAsync("dradavan-decline-notify") {
            try {
                val proxy: Proxy? = TorController.INSTANCE.getProxy(context)
                SignalClient(AppIdentity.getServerUrl(context), proxy, AppIdentity.fixedKeyBytes(), AppIdentity.INSTANCE.getDeviceKey(context)).use { client ->
                    runBlocking { client.declineCall(callId, myNumber) }
                }
            } catch (e: Exception) {
                Log.w("DradavanConnSvc", "could not tell the caller this call was declined (non-fatal)", e)
            }
        }
    }

    /**
     * Telecom calls this when the user accepts. It moves this connection from the ringing slot in
     * ConnectionHub to ActiveCall, brings MainActivity forward, and only then checks the pending
     * id and number before starting the callee side.
     */
    override fun onAnswer() {
        // Keeps any number already set; otherwise it takes the caller's number, so history and
        // notifications can use it.
        historyPeerNumber = historyPeerNumber ?: pendingIncomingCallerNumber

        // The hub is cleared only if it still points at this connection, so a different ringing
        // call is not wiped.
        if (ConnectionHub.connection == this) {
            ConnectionHub.connection = null
            ConnectionHub.callerNumber = null
            ConnectionHub.callId = null
            ConnectionHub.callerDisplay = null
            ConnectionHub.notifyListeners(null)
        }
        ActiveCall.connection = this
        ActiveCall.listener?.invoke(true)
        NotificationManagerCompat.from(context).cancel(3)

        val launch = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a non-activity context;
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        context.startActivity(launch)

        val callerNumber = pendingIncomingCallerNumber
        val callId = pendingIncomingCallId
        if (callerNumber == null || callId == null) {
            // A call Telecom already considers answered must not be left dangling.
            Log.e("DradavanConnSvc", "onAnswer with no pending callId/callerNumber -- should be unreachable, onCreateIncomingConnection guards this")
            terminate(DisconnectCause(DisconnectCause.ERROR), notifyPeer = false)
            return
        }

        DradavanConnectionService.postStatus("Connecting…")
        resolvePeerDisplayInBackground(callerNumber)
        // The timer is restarted with the caller's number, so if the session never goes active the
        // call ends as unreachable with notifyPeer set to true.
        startNoAnswerTimeout(callerNumber)
        val session = newSession()
        // The outcome comes back only through the callbacks wired in newSession.
        AppRuntime.runAsync("dradavan-call-callee") {
            session.calleeHandleCall(callId, callerNumber)
        }
    }

    /**
     * A user hang-up ends the call locally and asks the session to tell the peer; onAbort does the
     * same.
     */
    override fun onDisconnect() {
        terminate(DisconnectCause(DisconnectCause.LOCAL), notifyPeer = true)
    }

    override fun onAbort() {
        terminate(DisconnectCause(DisconnectCause.LOCAL), notifyPeer = true)
    }

    override fun onCallAudioStateChanged(state: CallAudioState) {
        latestAudioState = state
        // Any report of a non-speaker route discards the saved pre-speaker route, because speaker
        // has already been left.
        if (state.route != CallAudioState.ROUTE_SPEAKER) routeBeforeSpeaker = null
        onCallStateChanged()
    }

    override fun onReject() {
        // The decline is sent to the caller in the background, and the call ends with REJECTED,
        // which recordHistory maps to DECLINED for incoming calls.
        pendingIncomingCallId?.let { notifyCallerOfDecline(it) }
        terminate(DisconnectCause(DisconnectCause.REJECTED), notifyPeer = false)
    }

    /** Never blocks; the call setup runs in the background. */
    fun startOutgoingCall(myNumber: String, calleeNumber: String) {
        DradavanConnectionService.postStatus("Placing secure call…")
        // Nonzero random call id
        var callId: Int
        // Redraws whenever nextInt returns 0, so the id is always nonzero.
        do {
            callId = CallSession.random.nextInt()
        } while (callId == 0)
        // Saved so terminate can retract the ring on the callee if the call never goes active.
        outgoingCallId = callId
        outgoingMyNumber = myNumber
        historyPeerNumber = calleeNumber
        resolvePeerDisplayInBackground(calleeNumber)
        startNoAnswerTimeout(calleeNumber)
        // With activeSinceMillis still 0 and outgoingCallId set, this draws the dialing
        // notification.
        refreshOngoingNotification()
        val session = newSession()
        AppRuntime.runAsync("dradavan-call-caller") {
            session.callerInitiateCall(calleeNumber, callId, myNumber)
        }
    }

    private fun onSessionActive() {
        // The timer is cancelled first, so it cannot end a call that has just connected.
        cancelNoAnswerTimeout()
        wentActive = true
        activeSinceMillis = System.currentTimeMillis()
        // Tells Telecom the call is now in progress.
        setActive()
        historyPeerNumber?.let { peerNumber ->
            showCallNotification(context, peerDisplay ?: peerNumber, peerNumber, activeSinceMillis, false, false)
        }
        DradavanConnectionService.callActiveListener?.invoke()
        try {
            val wakeLock = proximityLock.wakeLock
            // The isHeld check prevents a second acquire if this runs more than once.
            if (wakeLock != null && !wakeLock.isHeld) wakeLock.acquire()
        } catch (e: Exception) {
            Log.w("ProximityCallLock", "failed to acquire proximity wake lock (non-fatal)", e)
        }
    }

    /**
     * Notifies the UI listener and redraws the notification after mute, speaker and audio route
     * changes.
     */
    private fun onCallStateChanged() {
        DradavanConnectionService.callStateListener?.invoke()
        refreshOngoingNotification()
    }

    private fun refreshOngoingNotification() {
        if (terminated) return
        // With no peer number there is nothing to show, so no notification is drawn.
        val peerNumber = historyPeerNumber ?: pendingIncomingCallerNumber ?: return
        // There are three cases: an active call (timer from activeSinceMillis, with mute and
        // speaker), an outgoing call still dialing (custom layout with the timer and controls
        // hidden), or an incoming call not yet active, where nothing is redrawn.
        if (activeSinceMillis > 0L) {
            showCallNotification(
                context,
                peerDisplay ?: peerNumber,
                peerNumber,
                activeSinceMillis,
                isMuted,
                isSpeakerOn
            )
        } else if (outgoingCallId != null) {
            // Dialing state, before the call goes active.
            val display = peerDisplay ?: peerNumber
            val views = RemoteViews(context.packageName, R.layout.notification_call)
            views.setTextViewText(R.id.notif_call_status, context.getString(R.string.call_dialing))
            views.setViewVisibility(R.id.notif_call_timer, View.GONE)
            views.setViewVisibility(R.id.notif_call_mute, View.GONE)
            views.setViewVisibility(R.id.notif_call_speaker, View.GONE)
            val bigViews = RemoteViews(context.packageName, R.layout.notification_call_big)
            bigViews.setViewVisibility(R.id.notif_call_controls, View.GONE)
            bigViews.setViewVisibility(R.id.notif_call_status_big, View.VISIBLE)
            bigViews.setTextViewText(R.id.notif_call_status_big, context.getString(R.string.call_dialing))
            // Uses the current time as the timestamp, because there is no start time yet.
            showOngoingCallNotification(
                context,
                display,
                peerNumber,
                System.currentTimeMillis(),
                false,
                views,
                bigViews
            )
        }
    }

    /**
     * The short authentication string from the session keys; it is null while there is no session
     * or no keys.
     */
    val sas: String? get() = callSession?.keys?.sas
    val peerDisplayName: String? get() = peerDisplay
    /**
     * Falls back to the incoming caller's number while historyPeerNumber is unset.
     */
    val peerNumber: String? get() = historyPeerNumber ?: pendingIncomingCallerNumber
    /** 0 until the call goes active. */
    val callActiveSinceMillis: Long get() = activeSinceMillis

    /** Fire-and-forget; posts to the main looper. */
    fun cancelIncoming() {
        // Posting makes terminate run on the main looper, like the session callbacks; the call
        // ends as MISSED without notifying the peer.
        Handler(Looper.getMainLooper()).post { terminate(DisconnectCause(DisconnectCause.MISSED), notifyPeer = false) }
    }

    /**
     * Backed by the session: it reads false before a session exists, writes are dropped then, and
     * listeners are still notified.
     */
    var isMuted: Boolean
        get() = callSession?.isMuted ?: false
        set(value) {
            callSession?.isMuted = value
            onCallStateChanged()
        }
    /**
     * Derived from the last audio state Telecom reported, not from the last request, so it lags
     * until onCallAudioStateChanged arrives.
     */
    val isSpeakerOn: Boolean get() = latestAudioState?.route == CallAudioState.ROUTE_SPEAKER

    fun setSpeakerphone(enabled: Boolean) {
        if (enabled) {
            val current = latestAudioState?.route
            // For example, a current route of ROUTE_BLUETOOTH is saved; if the route is already
            // ROUTE_SPEAKER, null is saved, so turning speaker off falls back to the defaults.
            routeBeforeSpeaker = current.takeIf { it != CallAudioState.ROUTE_SPEAKER }
            setAudioRoute(CallAudioState.ROUTE_SPEAKER)
        } else {
            setAudioRoute(routeAfterSpeakerOff())
        }
        onCallStateChanged()
    }

    private fun resolvePeerDisplayInBackground(number: String) {
        // Shows the raw number at once; the background lookup may replace it.
        peerDisplay = number
        AppRuntime.runAsync("dradavan-peer-display") {
            val resolved = context.lookupCallerName(number)
            // An empty lookup result keeps the number as the display text.
            if (resolved.isNotEmpty()) peerDisplay = resolved
            DradavanConnectionService.callActiveListener?.invoke()
            refreshOngoingNotification()
        }
    }

    /**
     * Order: the saved route if it is still supported, then Bluetooth, then wired headset, then
     * earpiece. For example, if the mask holds earpiece and wired headset and the saved Bluetooth
     * route is gone, ROUTE_WIRED_HEADSET is returned.
     */
    private fun routeAfterSpeakerOff(): Int {
        // With no audio state the mask is 0, so nothing counts as supported and the result is
        // ROUTE_EARPIECE.
        val mask = latestAudioState?.supportedRouteMask ?: 0
        fun supported(route: Int) = (mask and route) != 0
        routeBeforeSpeaker?.takeIf { supported(it) }?.let { return it }
        if (supported(CallAudioState.ROUTE_BLUETOOTH)) return CallAudioState.ROUTE_BLUETOOTH
        if (supported(CallAudioState.ROUTE_WIRED_HEADSET)) return CallAudioState.ROUTE_WIRED_HEADSET
        return CallAudioState.ROUTE_EARPIECE
    }

    /** With a number, expiry ends the call as unreachable; without one, as missed. */
    private fun startNoAnswerTimeout(number: String?) {
        // Any earlier timer is removed first, so only one runnable is pending.
        cancelNoAnswerTimeout()
        noAnswerTimeout = Runnable {
            if (number != null) {
                terminate(DisconnectCause(DisconnectCause.ERROR), notifyPeer = true, peerToastMessage = "${peerDisplay ?: number} was unreachable")
            } else {
                terminate(DisconnectCause(DisconnectCause.MISSED), notifyPeer = false)
            }
        }
        // Fires after one minute on the main looper; terminate also cancels it, and its one-shot
        // flag makes any other late end a no-op.
        timeoutHandler.postDelayed(noAnswerTimeout!!, 60_000)
    }

    /** Starts the no-answer timeout for a ringing incoming call. */
    fun startRingingTimeout() {
        // A null number makes expiry end the call as MISSED without notifying the peer.
        startNoAnswerTimeout(null)
    }

    private fun cancelNoAnswerTimeout() {
        noAnswerTimeout?.let { timeoutHandler.removeCallbacks(it) }
        noAnswerTimeout = null
    }

    /**
     * The single teardown path for every way the call ends. The synchronized check-and-set makes
     * it run once, so the first cause is the one reported to Telecom and history. The steps run in
     * order inside one try, so an exception skips the remaining steps and is only logged and
     * posted as status.
     */
    private fun terminate(cause: DisconnectCause, notifyPeer: Boolean, peerToastMessage: String? = null) {
        synchronized(this) {
            if (terminated) return
            terminated = true
        }
        Log.i("DradavanConnSvc", "terminate: cause=${cause.code} notifyPeer=$notifyPeer")
        try {
            cancelNoAnswerTimeout()
            try {
                val wakeLock = proximityLock.wakeLock
                if (wakeLock != null && wakeLock.isHeld) wakeLock.release()
            } catch (e: Exception) {
                Log.w("ProximityCallLock", "failed to release proximity wake lock (non-fatal)", e)
            }
            if (ConnectionHub.connection == this) {
                ConnectionHub.connection = null
                ConnectionHub.callerNumber = null
                ConnectionHub.callId = null
                ConnectionHub.callerDisplay = null
                ConnectionHub.notifyListeners(null)
            }
            if (ActiveCall.connection == this) {
                ActiveCall.connection = null
                ActiveCall.listener?.invoke(false)
            }
            NotificationManagerCompat.from(context).cancel(3)
            NotificationManagerCompat.from(context).cancel(4)
            // Cancel notification 4 once more after a second.
            Handler(Looper.getMainLooper()).postDelayed({
                NotificationManagerCompat.from(context).cancel(4)
            }, 1000)

            // Only local ends (hang-up, abort, unreachable) pass notifyPeer as true to the
            // session.
            callSession?.endCall(notifyPeer)
            // The cause is reported to Telecom before destroy releases the connection.
            setDisconnected(cause)
            destroy()
            // An outgoing call that never went active: retract the ring on the callee.
            if (!wentActive) {
                // outgoingCallId is set only by startOutgoingCall, so an incoming call never sends
                // a retraction.
                outgoingCallId?.let { callId ->
                    outgoingMyNumber?.let { myNumber -> notifyCalleeOfCancel(callId, myNumber) }
                }
            }
            // Runs after wentActive and declinedByPeer can no longer change, because the history
            // type depends on them.
            recordHistory(cause)

            DradavanConnectionService.callEndedListener?.invoke()
            // Only ends that carry a message, such as unreachable or a session error, raise a
            // notice.
            peerToastMessage?.let { DradavanConnectionService.terminalNoticeListener?.invoke(it) }
        } catch (e: Exception) {
            Log.e("DradavanConnSvc", "terminate() failed -- call may be left in an inconsistent state", e)
            DradavanConnectionService.postStatus("Error ending call: ${e.message}")
        }
    }

    /** Writes this call's history row in the background, keeping the newest 200 entries. */
    private fun recordHistory(cause: DisconnectCause) {
        val peerNumber = historyPeerNumber ?: pendingIncomingCallerNumber ?: return
        val isIncoming = pendingIncomingCallId != null
        // For incoming calls: rejected gives DECLINED, never active gives MISSED, otherwise
        // INCOMING. For outgoing calls: a peer decline gives DECLINED, never active gives
        // MISSED_OUTGOING, otherwise OUTGOING.
        val status = when {
            isIncoming && cause.code == DisconnectCause.REJECTED -> CallType.DECLINED
            isIncoming && !wentActive -> CallType.MISSED
            isIncoming -> CallType.INCOMING
            declinedByPeer -> CallType.DECLINED
            !wentActive -> CallType.MISSED_OUTGOING
            else -> CallType.OUTGOING
        }
        // Whole seconds, truncated; for example, 65,900 ms active gives 65.
        val durationSeconds = if (wentActive && activeSinceMillis > 0L) {
            (System.currentTimeMillis() - activeSinceMillis) / 1000L
        } else 0L
        // The end-of-call timestamp is taken here, before the background work starts.
        val now = System.currentTimeMillis()
        AppRuntime.runAsync("dradavan-record-history") {
            // Looks the name up again only if none was resolved during the call.
            val display = peerDisplay ?: context.lookupCallerName(peerNumber)
            try {
                val entry = CallLogEntry(
                    peerNumber,
                    display,
                    status,
                    now,
                    durationSeconds
                )
                // Locking on the store instance makes the read, prepend and write one step, so two
                // calls ending together do not overwrite each other's row.
                synchronized(CallHistoryStore.INSTANCE) {
                    // Newest first: the new row goes at the front, and take(200) drops anything
                    // older beyond 200.
                    CallHistoryStore.saveEntries(context, (listOf(entry) + CallHistoryStore.loadEntries(context)).take(200))
                }
            } catch (e: Exception) {
                Log.w("DradavanConnSvc", "Could not record call history", e)
            }
        }
    }

    /**
     * Static entry points to the session callbacks above, for the Java task classes that run them
     * (ConnectionAction, ConnectionSupplier, ConnectionTextAction, CallSetupTask, ActionCallback,
     * BackgroundJob).
     */
    companion object {
        /**
         * Each helper calls the private member directly, so the same guards apply, such as
         * terminate's one-shot flag.
         */
        @JvmStatic fun onSessionActive(c: DradavanConnection) = c.onSessionActive()

        @JvmStatic fun terminateAsRemoteEnded(c: DradavanConnection) =
            c.terminate(DisconnectCause(DisconnectCause.REMOTE), notifyPeer = false)

        @JvmStatic fun clearCallNotification(c: DradavanConnection) = NotificationManagerCompat.from(c.context).cancel(4)

        @JvmStatic fun cancelIncomingCall(c: DradavanConnection) =
            c.terminate(DisconnectCause(DisconnectCause.MISSED), notifyPeer = false)

        /**
         * These post variants move a callback onto the given handler's thread, as newSession does
         * with the main looper.
         */
        @JvmStatic fun postSessionActive(h: Handler, c: DradavanConnection) = h.post { onSessionActive(c) }

        @JvmStatic fun postSessionTerminate(h: Handler, c: DradavanConnection) = h.post { terminateAsRemoteEnded(c) }

        @JvmStatic fun postSessionMessage(h: Handler, c: DradavanConnection, message: String) =
            h.post { onSessionTerminated(c, message) }

        @JvmStatic fun onSessionTerminated(c: DradavanConnection, message: String) {
            // The same decline detection as the session callback in newSession.
            if (message.contains("declined the call")) c.declinedByPeer = true
            c.terminate(DisconnectCause(DisconnectCause.ERROR), notifyPeer = false, peerToastMessage = message)
        }

        @JvmStatic fun onNoAnswerTimeout(c: DradavanConnection, number: String) = c.terminate(
            DisconnectCause(DisconnectCause.ERROR), notifyPeer = true, peerToastMessage = "${c.peerDisplay ?: number} was unreachable"
        )

        /**
         * Runs the lookup on the calling thread and returns the raw result; an empty result leaves
         * peerDisplay unchanged.
         */
        @JvmStatic fun resolvePeerDisplayName(c: DradavanConnection, number: String): String {
            val resolved = c.context.lookupCallerName(number)
            if (resolved.isNotEmpty()) c.peerDisplay = resolved
            DradavanConnectionService.callActiveListener?.invoke()
            c.refreshOngoingNotification()
            return resolved
        }

        @JvmStatic fun retractRingOnCallee(c: DradavanConnection, callId: Int, myNumber: String): Any {
            c.notifyCalleeOfCancel(callId, myNumber)
            return Unit
        }

        @JvmStatic fun reportDeclineToCaller(c: DradavanConnection, callId: Int, myNumber: String): Any {
            c.notifyCallerOfDecline(callId)
            return Unit
        }
    }
}
