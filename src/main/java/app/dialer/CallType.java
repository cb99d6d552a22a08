/*
 * The five kinds of call a log entry can record; missed incoming, missed outgoing and declined
 * calls each have their own value.
 */
package app.dialer;

public enum CallType {
	OUTGOING,
	INCOMING,
	MISSED,
	MISSED_OUTGOING,
	DECLINED,
}
