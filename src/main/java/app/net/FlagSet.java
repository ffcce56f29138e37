package app.net;

/** Frame of type 1: a name, two switches and the frame's flags. */
public class FlagSet implements ByteProvider
{
  public String name;
  public short flags;
  public boolean enabled;
  public boolean visible;

  public FlagSet(int value)
  {
  }

  @Override
  public byte getTag(Object[] args)
  {
    return 1;
  }
}
