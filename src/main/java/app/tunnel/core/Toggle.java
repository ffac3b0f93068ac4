/*
 * Holds one global boolean switch, which starts out true.
 */
package app.tunnel.core;

public final class Toggle {
    public static boolean enabled = true;
    public static final Toggle instance = new Toggle();
}
