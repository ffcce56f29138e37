package app.net;

/** Sizes of a frame connection. */
public class Settings3
{
  public int outgoingWindowSize = 8 * 1024;
  public int initialWindowSize = 64 * 1024;
  public int maxBufferSize = 8 * 1024;
}
