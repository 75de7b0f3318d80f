/*
 * Holds the package's custom permission names as string constants.
 */
package fenbevio.hotelpost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fenbevio.hotelpost.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="fenbevio.hotelpost.permission.MAPS_RECEIVE";
    }
}
