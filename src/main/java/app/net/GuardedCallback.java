package app.net;

/**
 * Callback whose handle2 may throw; whatever it throws goes to reset.
 */
public abstract class GuardedCallback implements Callback {

    public final FrameHandler owner;

    public GuardedCallback(FrameHandler owner) {
        this.owner = owner;
    }

    public abstract void handle2(Object[] args) throws Throwable;

    @Override
    public void handle(Object[] args) {
        try {
            handle2(args);
        } catch (Throwable error) {
            reset(new Object[]{error, args[1]});
        }
    }

    @Override
    public void reset(Object[] args) {
        ((Throwable) args[0]).printStackTrace();
    }
}
