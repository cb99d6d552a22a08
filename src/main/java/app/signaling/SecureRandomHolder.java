package app.signaling;

import java.security.SecureRandom;

/**
 * Loading this class creates one SecureRandom. zero is always 0.
 */
public abstract class SecureRandomHolder {
   public static final int zero;

   static {
      zero = 0;
      // the instance is created and not kept
      new SecureRandom();
   }
}
