/*
 * Supplies random values from the calling thread's own ThreadLocalRandom, as a ranged int or as
 * the Random object itself.
 */
package app.random2;

import app.random.AbstractRandom;
import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends AbstractRandom {
   @Override
   public final int nextInt(int origin, int bound) {
      // The result lies from origin inclusive to bound exclusive, so nextInt(1, 7) gives 1 to 6;
      // origin not below bound throws IllegalArgumentException.
      return ThreadLocalRandom.current().nextInt(origin, bound);
   }

   @Override
   public final Random random() {
      ThreadLocalRandom random = ThreadLocalRandom.current();
      Intrinsics.checkNotNullExpressionValue(random, "current(...)");
      return random;
   }
}
