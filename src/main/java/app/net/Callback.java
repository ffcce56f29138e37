package app.net;

/**
 * Two-method handler: handle gets a result, reset gets a failure, each with its source.
 * completed and failed are the same two calls under the names that ChannelWriter uses.
 */
public interface Callback
{
  void handle (Object[] args);

  void reset (Object[] args);

  default void completed (Object[] args)
  {
    handle(args);
  }

  default void failed (Object[] args)
  {
    reset(args);
  }
}
