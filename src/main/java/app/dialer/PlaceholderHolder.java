/*
 * An empty final class with no fields, constructors or methods declared.
 */
package app.dialer;

public final class PlaceholderHolder {}
