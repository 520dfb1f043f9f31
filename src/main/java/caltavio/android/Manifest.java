/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package caltavio.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "caltavio.android.permission.C2D_MESSAGE";
    }
}
