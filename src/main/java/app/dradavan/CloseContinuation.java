/*
 * Suspension frame for SignalClient.challengeOtp, which takes only this frame as its argument. On
 * resumption, invokeSuspend stores the value and re-enters challengeOtp. state and frame are only
 * declared here.
 */
package app.dradavan;

import app.client.SignalClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;

public final class CloseContinuation extends ContinuationImpl {

    public Json state;
    public KSerializer<?> frame;
    public Object result;
    public int label;

    public final SignalClient owner;

    public CloseContinuation(SignalClient signalClient, Continuation<Object> continuation) {
        // The continuation passed in becomes the completion that ContinuationImpl resumes once
        // this frame finishes.
        super(continuation);
        owner = signalClient;
    }

    /**
     * Keeps it in result, sets label's sign bit, then calls owner.challengeOtp passing this
     * object.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.challengeOtp(this);
    }
}
