/*
 * Wraps a FrameHandler in a GuardedCallback; process forwards to dispatch, which passes the
 * ChannelWriter in args[1] to the handler's sendSettings.
 */
package app.net;

public class ReadHandler extends GuardedCallback{

    public final FrameHandler delegate;

    public ReadHandler(FrameHandler handler) {
        super(handler);
        this.delegate = handler;
    }

    @Override
    public void process(Object[] args) throws Throwable {
        this.dispatch(args);
    }

    public void dispatch(Object[] args) {
        this.delegate.sendSettings(new Object[]{((ChannelWriter)args[1])});
    }
}
