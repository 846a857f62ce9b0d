/*
 * Holds one custom permission name, in the app package, as a constant.
 */
package se.selrebex.app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="se.selrebex.app.permission.MAPS_RECEIVE";
    }
}
