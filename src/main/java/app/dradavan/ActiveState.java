/*
 * Stateless CallResponse variant with no fields, exposed through the shared INSTANCE.
 */
package app.dradavan;

public final class ActiveState extends CallResponse {

    public static final ActiveState INSTANCE = new ActiveState();

}
