/*
 * STAND-IN for the UnifiedPush connector library (org.unifiedpush.android:connector, not served by a
 * registry): why a registration failed. See UnifiedPush.java.
 */
package org.unifiedpush.android.connector;

public enum FailedReason {
    /** The stand-in distributor could not open its loopback receiver. */
    NETWORK
}
