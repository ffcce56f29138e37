package app.net;

/** The stream of one incoming stream id, fed by RequestHandler. */
public class FrameStream extends ChannelWriter
{
  public FrameStream(int streamId, FrameConnection connection, int windowSize)
  {
    super(streamId, connection, windowSize);
  }
}
