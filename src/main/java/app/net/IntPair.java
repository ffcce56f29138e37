package app.net;

/** Frame of type 7: the last stream id and an error code. */
public class IntPair implements ByteProvider
{
  public final int first;
  public final int second;

  public IntPair(int first, int second)
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public byte getTag(Object[] args)
  {
    return 7;
  }
}
