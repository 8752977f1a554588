/*
 * Declares this package's C2D_MESSAGE permission name as a constant.
 */
package telritro.telritro;

/**
 * Manifest permissions.
 */

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "telritro.telritro.permission.C2D_MESSAGE";
    }
}
