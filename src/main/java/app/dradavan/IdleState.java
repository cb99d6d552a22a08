/*
 * Stateless CallResponse variant with no fields, reached through the shared INSTANCE.
 */
package app.dradavan;

public final class IdleState extends CallResponse {

    public static final IdleState INSTANCE = new IdleState();

}
