package app.dradavan;

public final class ReadContinuation extends v2.c_2 {

    public a3.r_2 state;
    public V2.a_2 frame;
    public Object result;
    public int label;

    public final SignalClient owner;

    public ReadContinuation(SignalClient signalClient, t2.d_2 continuation) {
        super(continuation);
        owner = signalClient;
    }

    /**
     * Keeps obj in result, sets label's sign bit, then calls owner.isNumberRegistered passing this
     * object.
     */
    @Override
    public final Object f(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.isNumberRegistered(null, this);
    }
}
