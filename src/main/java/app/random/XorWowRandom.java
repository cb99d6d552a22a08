/*
 * Xorwow generator with five words of xorshift state and a counter that grows by 362437 on every
 * call. Each output is the newest state word plus that counter, and all state lives in public
 * mutable fields.
 */
package app.random;

import java.io.Serializable;

import kotlin.random.Random;

public final class XorWowRandom extends Random implements Serializable {
    public int addend;
    public int state0;
    public int state1;
    public int state2;
    public int state3;
    public int state4;

    // top bitCount bits of the next value; 0 when bitCount is 0
    @Override
    public final int nextBits(int bitCount) {
        // Uses the same mask as the shared base, since Java would treat the shift of 32 that
        // bitCount 0 gives as a shift of 0.
        return ((-bitCount) >> 31) & (nextInt() >>> (32 - bitCount));
    }

    @Override
    public final int nextInt() {
        int t = this.state0;
        int shifted = t ^ (t >>> 2);
        this.state0 = state1;
        this.state1 = state2;
        this.state2 = state3;
        int last = this.state4;
        this.state3 = last;
        // The word that was oldest is mixed with the one that was newest, and the four middle
        // words shift down one place.
        this.state4 = shifted ^ (shifted << 1) ^ last ^ (last << 4);
        this.addend += 362437;
        return this.state4 + this.addend;
    }
}
