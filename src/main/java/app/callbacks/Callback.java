/*
 * Defines an action with no arguments and no result, started through run().
 */
package app.callbacks;

public interface Callback {
   void run();
}
