package app.random;

import E2.h;

import java.util.Random;

public final class DefaultRandom extends AbstractRandom {
    public final D1.d_2 randomPool = new D1.d_2(4);

    @Override
    public final Random random() {
        // Fetched from randomPool on each call, never cached here.
        Object obj = randomPool.get();
        h.d(obj, "get(...)");
        return (Random) obj;
    }
}
