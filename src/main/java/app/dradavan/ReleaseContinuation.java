package app.dradavan;

public final class ReleaseContinuation extends v2.c_2 {

    public E2.o_2 key;
    public Object result;
    public int label;

    public final SignalClient owner;

    public ReleaseContinuation(SignalClient signalClient, t2.d_2 continuation) {
        super(continuation);
        owner = signalClient;
    }

    /**
     * Keeps obj in result, sets label's sign bit, then calls owner.sendSignal passing this object.
     */
    @Override
    public final Object f(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.sendSignal(null, this);
    }
}
