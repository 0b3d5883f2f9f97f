package galsavo.com.rimetalk.b2b;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
