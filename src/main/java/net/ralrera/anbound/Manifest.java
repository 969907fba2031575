/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package net.ralrera.anbound;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.ralrera.anbound.permission.C2D_MESSAGE";
    }
}
