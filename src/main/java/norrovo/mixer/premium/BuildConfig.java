package norrovo.mixer.premium;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
