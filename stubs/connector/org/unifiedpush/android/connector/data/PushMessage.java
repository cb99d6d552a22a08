/*
 * STAND-IN for the UnifiedPush connector library (org.unifiedpush.android:connector, not served by a
 * registry): one message the server POSTed to the app's endpoint. See UnifiedPush.java.
 */
package org.unifiedpush.android.connector.data;

public final class PushMessage {
    private final byte[] content;

    public PushMessage(byte[] content) {
        this.content = content;
    }

    /** The body of the POST, as the server sent it (the stand-in does no Web Push decryption). */
    public byte[] getContent() {
        return content;
    }
}
