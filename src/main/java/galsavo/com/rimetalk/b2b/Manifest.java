/*
 * Holds permission name strings as static constants inside a nested permission class, for
 * reference by field.
 */
package galsavo.com.rimetalk.b2b;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gcmsample.androidgcmclient.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.galsavo.permission.MAPS_RECEIVE";
    }
}
