/*
 * Suspension frame for SignalClient.sendSignal. ContinuationImpl resumes it through invokeSuspend,
 * which calls sendSignal with a null first argument and this frame.
 */
package app.dradavan;

import app.client.SignalClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class ReleaseContinuation extends ContinuationImpl {

    /**
     * Ref.ObjectRef is a mutable box, so a CallResponse assigned to it stays reachable across the
     * suspension.
     */
    public Ref.ObjectRef<CallResponse> key;
    public Object result;
    public int label;

    public final SignalClient owner;

    public ReleaseContinuation(SignalClient signalClient, Continuation<Object> continuation) {
        super(continuation);
        owner = signalClient;
    }

    /**
     * Keeps it in result, sets label's sign bit, then calls owner.sendSignal passing this object.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.sendSignal(null, this);
    }
}
