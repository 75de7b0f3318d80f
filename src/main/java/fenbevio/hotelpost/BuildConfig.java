package fenbevio.hotelpost;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
