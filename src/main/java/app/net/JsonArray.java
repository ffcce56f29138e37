/*
 * Growable list of any objects; add returns the same array so calls can chain, and getObject looks
 * up the position given as an Integer in args[0].
 */
package app.net;

import java.util.ArrayList;

/** Ordered list of records. */
public class JsonArray
{
  public final ArrayList<Object> items = new ArrayList<>();

  public JsonArray add(Object[] args)
  {
    items.add(args[0]);
    return this;
  }

  public int size(Object[] args)
  {
    return items.size();
  }

  public Object getObject(Object[] args)
  {
    return items.get((Integer) args[0]);
  }
}
