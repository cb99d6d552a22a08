package app.callbacks;

public final class CallbackSlot {
   public boolean busy;
   public Callback callback;
   public boolean started;

   /**
    * Stores the callback (null clears it). If the slot is already started, a new callback also runs once.
    */
   public final void setCallback(Callback newCallback) {
      synchronized (this) {
         // wait until a running notification has finished
         while (this.busy) {
            try {
               // An interrupt does not end the wait. The loop checks busy again.
               this.wait();
            } catch (InterruptedException ignored) {
            }
         }

         // Setting the same callback again neither stores nor runs anything.
         if (this.callback == newCallback) {
            return;
         }

         this.callback = newCallback;
         if (!this.started || newCallback == null) {
            return;
         }
      }

      // already started: notify the new callback right away, outside the lock
      newCallback.run();
   }
}
