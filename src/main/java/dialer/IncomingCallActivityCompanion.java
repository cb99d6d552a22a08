package dialer;

/** IncomingCallActivity's companion: it holds no members of its own. */
public final class IncomingCallActivityCompanion {
}
