/*
 * Callback base whose handle runs process and sends anything it throws to reset, paired with the
 * source taken from args[1]; the default reset prints the stack trace.
 */
package app.net;

/**
 * Callback whose process may throw; whatever it throws goes to reset.
 */
public abstract class GuardedCallback implements Callback {

    public final FrameHandler owner;

    public GuardedCallback(FrameHandler owner) {
        this.owner = owner;
    }

    public abstract void process(Object[] args) throws Throwable;

    @Override
    public void handle(Object[] args) {
        try {
            process(args);
        } catch (Throwable error) {
            reset(new Object[]{error, args[1]});
        }
    }

    @Override
    public void reset(Object[] args) {
        ((Throwable) args[0]).printStackTrace();
    }
}
