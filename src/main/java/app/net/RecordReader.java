/*
 * String-keyed record whose values keep their insertion order; each typed setter stores a value,
 * and each typed getter fetches it through get, which checks the stored value's type. Reading a
 * name never set, or set with another type, throws ValidationException carrying that name.
 */
package app.net;

import java.util.LinkedHashMap;

/** Named values of one record; a missing or mistyped value fails validation. */
public class RecordReader
{
  public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  public void setString(Object[] args)
  {
    values.put((String) args[0], (String) args[1]);
  }

  public void setInt(Object[] args)
  {
    values.put((String) args[0], (Integer) args[1]);
  }

  public void setLong(Object[] args)
  {
    values.put((String) args[0], (Long) args[1]);
  }

  public void setBoolean(Object[] args)
  {
    values.put((String) args[0], (Boolean) args[1]);
  }

  public String getString(Object[] args) throws ValidationException
  {
    return (String) get((String) args[0], String.class);
  }

  public int getInt(Object[] args) throws ValidationException
  {
    return (Integer) get((String) args[0], Integer.class);
  }

  public long getLong(Object[] args) throws ValidationException
  {
    return (Long) get((String) args[0], Long.class);
  }

  public boolean getBoolean(Object[] args) throws ValidationException
  {
    return (Boolean) get((String) args[0], Boolean.class);
  }

  public final Object get(String name, Class type) throws ValidationException
  {
    Object value = values.get(name);
    // isInstance is false for null, so a missing name fails like a mistyped one; e.g.
    // setInt("port", 80) then getLong("port") throws, since an Integer is no Long.
    if (!type.isInstance(value)) throw new ValidationException(name);
    return value;
  }
}
