/*
 * Throws NullPointerException when args[0] is null and otherwise does nothing.
 */
package app.net;

public final class NullChecks
{
  public static void checkNotNull(Object[] args)
  {
    if (args[0] == null) throw new NullPointerException();
  }
}
