/*
 * STAND-IN for the UnifiedPush connector library (org.unifiedpush.android:connector, not served by a
 * registry): the endpoint a distributor hands the app. See UnifiedPush.java.
 */
package org.unifiedpush.android.connector.data;

public final class PushEndpoint {
    private final String url;

    public PushEndpoint(String url) {
        this.url = url;
    }

    /** The URL the app's server POSTs push messages to. */
    public String getUrl() {
        return url;
    }
}
