package app.net;

import javax.net.ssl.SSLEngineResult;

/**
 * Maps SSLEngineResult.Status ordinals to the case numbers 1 to 4 that SslChannel switches on.
 */
public class SslStatusMap {
    /**
     * Ordinals with no mapping stay 0, which matches no case and reaches the default branches.
     */
    public static final int[] statusIndex = new int[SSLEngineResult.Status.values().length];

    static {
        // Each constant is mapped in its own try, so a constant missing at runtime leaves only its
        // own slot at 0.
        try {
            statusIndex[SSLEngineResult.Status.OK.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            statusIndex[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            statusIndex[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            statusIndex[SSLEngineResult.Status.CLOSED.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
