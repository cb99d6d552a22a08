package app.crypto;

public abstract class SasConstants {

    public static final byte[] sasLabel;

    static {
        // Encoded once at class load with L2.a_2.b; changing text or charset changes every value
        // built from these bytes.
        byte[] bytes = "FSCP-SAS-v1".getBytes(L2.a_2.b);
        E2.h.d(bytes, "getBytes(...)");
        sasLabel = bytes;
    }
}
