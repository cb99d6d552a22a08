package app.signaling;

public final class RequestOtpResponseCompanion {
    /**
     * Returns the shared serializer singleton, never a new instance.
     */
    public final V2.a_2 serializer() {
        return RequestOtpResponseSerializer.INSTANCE;
    }
}
