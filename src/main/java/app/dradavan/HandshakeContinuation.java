/*
 * Suspension frame for SignalClient.placeCall. On resumption, invokeSuspend calls placeCall with
 * null, null, 0 and this frame, storing the arriving value in result first so it is in place when
 * placeCall runs.
 */
package app.dradavan;

import app.client.SignalClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

public final class HandshakeContinuation extends ContinuationImpl {
    public Json state;
    public KSerializer<?> frame;
    /**
     * state, frame and step are only declared in this class.
     */
    public int step;
    public Object result;
    public int label;

    public final SignalClient owner;

    public HandshakeContinuation(SignalClient signalClient, Continuation<Object> continuation) {
        super(continuation);
        owner = signalClient;
    }

    /**
     * Keeps it in result, sets label's sign bit, then calls owner.placeCall again, passing this
     * object.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.placeCall(null, null, 0, this);
    }
}
