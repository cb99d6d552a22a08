/*
 * STAND-IN for the UnifiedPush connector library (org.unifiedpush.android:connector, not served by a
 * registry): the service the app extends to hear from its distributor. See UnifiedPush.java.
 */
package org.unifiedpush.android.connector;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

import org.unifiedpush.android.connector.data.PushEndpoint;
import org.unifiedpush.android.connector.data.PushMessage;

public abstract class PushService extends Service {
    /** The action the app's manifest declares for its PushService. */
    static final String ACTION_PUSH_EVENT = "org.unifiedpush.android.connector.PUSH_EVENT";

    public abstract void onNewEndpoint(PushEndpoint endpoint, String instance);

    public abstract void onMessage(PushMessage message, String instance);

    public abstract void onRegistrationFailed(FailedReason reason, String instance);

    public abstract void onUnregistered(String instance);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** One event for the app's PushService. */
    interface Event {
        void deliver(PushService service);
    }

    /**
     * Hands an event to the app's PushService: the service that its manifest declares for
     * ACTION_PUSH_EVENT, on the given context, as the connector's receiver would start it.
     */
    static void dispatch(Context context, Event event) {
        Intent intent = new Intent(ACTION_PUSH_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no service for " + ACTION_PUSH_EVENT);
        }
        PushService service;
        try {
            service = (PushService) Class.forName(found.get(0).serviceInfo.name, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service.attachBaseContext(context);
        service.onCreate();
        event.deliver(service);
    }
}
