package app.net;

import java.util.HashMap;
import java.util.Map;

/** Frame of type 4: setting ids and their values. */
public class Settings2 implements ByteProvider
{
  public static boolean flag;
  public final Map values;

  public Settings2(Map values)
  {
    this.values = values;
  }

  /** A copy of these settings with the given ones put over them. */
  public Settings2 merge(Object[] args)
  {
    HashMap merged = new HashMap(values);
    merged.putAll(((Settings2) args[0]).values);
    return new Settings2(merged);
  }

  @Override
  public byte getTag(Object[] args)
  {
    return 4;
  }
}
