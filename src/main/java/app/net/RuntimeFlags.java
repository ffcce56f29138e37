/*
 * Holds a single shared static int mode and nothing else.
 */
package app.net;

public class RuntimeFlags
{
  public static int mode;
}
