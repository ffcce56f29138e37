/*
 * Holds a single shared static int counter and nothing else.
 */
package app.net;

public class ConstraintBuilder
{
  public static int counter;
}
