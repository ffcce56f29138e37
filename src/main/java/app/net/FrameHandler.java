package app.net;

/**
 * Sends the settings frame on a writer; the library's caller hands it in.
 */
public interface FrameHandler {
    void sendSettings(Object[] args);
}
