package app.crypto;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public abstract class SasConstants {

    public static final byte[] sasLabel;

    static {
        // Encoded once at class load as UTF-8; changing text or charset changes every value
        // built from these bytes.
        byte[] bytes = "FSCP-SAS-v1".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        sasLabel = bytes;
    }
}
