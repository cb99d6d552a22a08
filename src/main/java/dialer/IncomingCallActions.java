package dialer;

/** IncomingCallActionReceiver's companion: the action names are the receiver's own constants. */
public final class IncomingCallActions {
}
