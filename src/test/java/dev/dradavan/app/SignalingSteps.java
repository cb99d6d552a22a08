package dev.dradavan.app;

import app.client.SignalClient;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import stubs.server.SignalingServer;

/** What several test classes do the same way with the app's client and the replacement server. */
final class SignalingSteps {
    private SignalingSteps() {
    }

    /** Runs one of the client's suspending calls to its end. */
    static <T> T block(Function2<CoroutineScope, Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }

    /**
     * The wizard's part, done directly: the number verified with the client's device key, then
     * registered with the push endpoint and alias unless the endpoint is null.
     */
    static void verify(SignalingServer server, SignalClient client, String number, String endpoint, String alias) throws InterruptedException {
        block((scope, c) -> client.requestOtp(number, c));
        block((scope, c) -> client.verifyOtp(number, server.otpFor(number), c));
        if (endpoint != null) {
            block((scope, c) -> client.register(number, endpoint, alias, c));
        }
    }
}
