/*
 * Holds one static ConcurrentHashMap shared process-wide, with unchecked key and value types.
 */
package app.dialer;

import java.util.concurrent.ConcurrentHashMap;

public abstract class PendingRequests {

	public static final ConcurrentHashMap entries = new ConcurrentHashMap();

}
