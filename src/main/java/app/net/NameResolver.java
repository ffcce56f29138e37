package app.net;

/** Gives the method name to look up on a class; names here are not renamed. */
public final class NameResolver
{
  public static String resolveMethodName(String name, Class owner, Object hint)
  {
    return name;
  }
}
