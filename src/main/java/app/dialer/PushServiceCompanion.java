package app.dialer;

/** PushServiceImpl's companion: it holds nothing. */
public final class PushServiceCompanion {
}
