package app.runtime;

import dev.dradavan.app.DradavanConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The call in progress (dialing or answered), and the one listener told when it starts or ends. */
public final class ActiveCall {

    public static volatile DradavanConnection connection;

    public static volatile Function1<Boolean, Unit> listener;

    private ActiveCall() {
    }
}
