/*
 * Marker object that counts as equal to null, so a collection lookup with null matches it. Copies
 * are avoided because clone returns the same instance.
 */
package app.net;

/**
 * Sentinel that equals null and itself; its text is a decoded constant.
 */
public final class EmptyMarker
{
  public static final String label;
  static
  {
    label = decodeLabel(toLabelChars(""));
  }

  @Override
  public final Object clone()
  {
    return this;
  }

  /**
   * Other EmptyMarker instances are not equal, only this one and null are.
   */
  public boolean equals(Object other)
  {
    return (other == null || other == this);
  }

  /**
   * A constant 0 keeps equal objects on equal hashes, because equality holds only for this
   * instance.
   */
  public int hashCode()
  {
    return 0;
  }

  public String toString()
  {
    return label;
  }

  public static String decodeLabel(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 59;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 127;
          break;
        case 3:
          key = 75;
          break;
        case 4:
          key = 68;
          break;
        case 5:
          key = 95;
          break;
        default:
          key = 105;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }

  public static char[] toLabelChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 105);
    return work;
  }

  public EmptyMarker()
  {
  }

  /**
   * The int argument is ignored, so this builds the same marker as the no-argument constructor.
   */
  public EmptyMarker(int i)
  {
  }

}
