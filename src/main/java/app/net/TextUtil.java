/*
 * Builds a String from a char array through StringUtil.toInternedString.
 */
package app.net;

public final class TextUtil
{
  public static String fromChars(char[] chars)
  {
    return StringUtil.toInternedString(chars);
  }
}
