package app.net;

/** An outgoing frame: its type, its stream and one value. */
public class PriorityItem
{
  public final byte type;
  public final int streamId;
  public final int value;

  public PriorityItem(byte type, int streamId, int value)
  {
    this.type = type;
    this.streamId = streamId;
    this.value = value;
  }
}
