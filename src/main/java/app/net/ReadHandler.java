package app.net;

import java.nio.ByteBuffer;

public class ReadHandler extends GuardedCallback{

    public final FrameHandler delegate;

    public ReadHandler(FrameHandler handler) {
        super(handler);
        this.delegate = handler;
    }

    @Override
    public void process(Object[] args) throws Throwable {
        args = new Object[]{((ByteBuffer)args[0]), ((ChannelWriter)args[1])};
        this.dispatch(new Object[]{args[0], args[1]});
    }

    public void dispatch(Object[] args) {
        ByteBuffer buffer = (ByteBuffer)args[0];
        this.delegate.sendSettings(new Object[]{((ChannelWriter)args[1])});
    }
}
