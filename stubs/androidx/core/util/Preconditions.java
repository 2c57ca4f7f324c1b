// Stand-in for androidx.core's Preconditions (Google's Maven only, not served): the null check
// that Fresco's PlatformDecoderFactory calls.
package androidx.core.util;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
