/*
 * Gives each thread its own java.util.Random, created on that thread's first call, so threads
 * never share one generator's state.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultRandom extends AbstractRandom {
    public final ThreadLocal<Random> randomPool = ThreadLocal.withInitial(Random::new);

    @Override
    public final Random random() {
        Random random = randomPool.get();
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return random;
    }
}
