package dev.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.signaling.CallRequest;
import app.signaling.PushCancelPayload;
import app.signaling.PushWakePayload;
import app.signaling.RequestOtpRequest;
import java.util.Arrays;
import java.util.HashSet;
import kotlin.Unit;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.Test;

/** The hand-written Java serializers of app.signaling, run through kotlinx Json as the app runs them. */
public class SignalingDtoTest {
    /** SignalClient's Json: pretty-printed bodies, unknown keys in replies ignored. */
    private static final Json CLIENT_JSON = JsonKt.Json(Json.Default, b -> {
        b.setPrettyPrint(true);
        b.setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    });

    private static HashSet<String> keys(String json) {
        return new HashSet<>(((JsonObject) Json.Default.parseToJsonElement(json)).keySet());
    }

    @Test
    public void requestBodiesCarryTheWireNamesAndDecodeBack() {
        CallRequest call = new CallRequest(42, "+15550001", "+15550002", "ab01");
        String body = CLIENT_JSON.encodeToString(CallRequest.Companion.serializer(), call);
        assertEquals(new HashSet<>(Arrays.asList("fromNumber", "toNumber", "callId", "authSignatureHex")), keys(body));
        assertEquals(call, CLIENT_JSON.decodeFromString(CallRequest.Companion.serializer(), body));

        // Optional fields left null are not sent: no proof-of-work fields without a challenge.
        RequestOtpRequest otp = new RequestOtpRequest("+15550001", null, null);
        String otpBody = CLIENT_JSON.encodeToString(RequestOtpRequest.Companion.serializer(), otp);
        assertEquals(new HashSet<>(Arrays.asList("phoneNumber")), keys(otpBody));
        assertEquals(otp, CLIENT_JSON.decodeFromString(RequestOtpRequest.Companion.serializer(), otpBody));
    }

    @Test
    public void strictJsonTellsAWakeFromACancel() {
        String cancel = "{\"callId\":5,\"cancelled\":true,\"issuedAtMillis\":1000,\"signatureHex\":\"ab\"}";
        String wake = "{\"callId\":5,\"fromNumber\":\"+15550001\",\"issuedAtMillis\":1000}";
        // A cancel has a key that a wake lacks: refused as a wake, read as a cancel.
        assertThrows(SerializationException.class,
                () -> Json.Default.decodeFromString(PushWakePayload.Companion.serializer(), cancel));
        PushCancelPayload c = Json.Default.decodeFromString(PushCancelPayload.Companion.serializer(), cancel);
        assertTrue(c.cancelled);
        assertEquals(5, c.callId);
        // A wake lacks the cancel's required keys: read as a wake, refused as a cancel.
        PushWakePayload w = Json.Default.decodeFromString(PushWakePayload.Companion.serializer(), wake);
        assertEquals("+15550001", w.fromNumber);
        assertEquals(1000L, w.issuedAtMillis);
        assertThrows(SerializationException.class,
                () -> Json.Default.decodeFromString(PushCancelPayload.Companion.serializer(), wake));
    }
}
