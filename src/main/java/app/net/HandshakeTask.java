/*
 * Opens a new outgoing stream on a FrameConnection and reports the outcome to a Callback. When run
 * on a live session, it advances the session's role counter and builds a ChannelWriter from it. It
 * then sends a priority frame for that writer, stores the writer in the session's stream map and
 * passes it to the listener. If the session is closed or its selection key is no longer valid, the
 * listener is reset with the session's stored failure instead. The log text is produced once at
 * class load by the two XOR helpers.
 */
package app.net;

import java.io.IOException;
import java.util.logging.Level;

public class HandshakeTask implements Runnable{

    /**
     * Decoded once when the class loads; it becomes the message pattern of the INFO entry, with
     * the new writer as its parameter.
     */
    public static final String logMessage = xorDecode(toXorChars(""));
    public final FrameConnection session;
    public final Callback listener;

    public HandshakeTask(FrameConnection session, Callback listener) {
        super();
        this.session = session;
        this.listener = listener;
    }

    /**
     * Flips the first char with 0x29 only when the text has fewer than two chars; longer text
     * comes back unchanged as a fresh array.
     */
    public static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x29;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index % 7 from a fixed cycle (39, 109, 106,
     * 104, 25, 40, 41), then interns the result; for example, index 8 gives 8 % 7 = 1 and so key
     * 109.
     */
    public static String xorDecode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while(length > index) {
            int key = index % 7;
            char value = chars[index];
            if(key != 0) {
                if(key != 1) {
                    if(key != 2) {
                        if(key != 3) {
                            if(key != 4) {
                                if(key != 5) {
                                    key = 41;
                                }
                                else {
                                    key = 40;
                                }
                            }
                            else {
                                key = 25;
                            }
                        }
                        else {
                            key = 104;
                        }
                    }
                    else {
                        key = 106;
                    }
                }
                else {
                    key = 109;
                }
            }
            else {
                key = 39;
            }

            chars[index] = (char)(((char)(value ^ ((char)key))));
            ++index;
        }

        return StringUtil.toInternedString(chars);
    }

    @Override
    public void run() {
        if(!FrameConnection.isClosed(new Object[]{this.session})) {
            if(FrameConnection.getSelectionKey(new Object[]{this.session}).isValid()) {
                // Stepping by 2 keeps the counter's parity, so 3 becomes 5; the role is read back
                // after setRole so the writer is built from the stored value.
                int role = FrameConnection.getRole(new Object[]{this.session}) + 2;
                FrameConnection.setRole(new Object[]{this.session, Integer.valueOf(role)});
                ChannelWriter writer = new ChannelWriter(FrameConnection.getRole(new Object[]{this.session}), this.session, this.session.config.outgoingWindowSize);
                PriorityItem item = new PriorityItem(((byte)0), writer.index, 0);
                FrameConnection.sendFrameFor(new Object[]{this.session, item});
                // The writer is stored under its own index after the priority frame for that index
                // has been sent.
                FrameConnection.getStreams(new Object[]{this.session}).put(writer.index, writer);
                FrameConnection.logger.log(Level.INFO, HandshakeTask.logMessage, writer);
                this.listener.handle(new Object[]{writer, null});
                return;
            }
        }

        // Reached when the session is closed or its key is invalid; the listener gets the
        // session's failure, and the second argument is null on both paths.
        IOException failure = FrameConnection.getFailure(new Object[]{this.session});
        this.listener.reset(new Object[]{failure, null});
    }
}
