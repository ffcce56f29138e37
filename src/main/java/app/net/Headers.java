/*
 * Keeps a multimap from header names to value lists, with every name passed through normalizeName
 * so lookups ignore case. add and addAllValues append to existing lists, setValue and setValues
 * replace them, and the Map and Headers forms apply these to each entry of another map. format
 * writes one "Name: value" line per value, ending with ChunkWriter.lineBreak. When
 * ChunkWriter.verbose is true, the loops in normalizeName, format and the map methods stop early.
 */
package app.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers {
  public HashMap<String, List<String>> headers;

  public Headers() {
    this.headers = new HashMap<String, List<String>>();
  }

  /**
   * Lower-cases each hyphen-separated part, upper-cases its first letter and rejoins with hyphens:
   * "content-TYPE" gives "Content-Type". Empty inner parts stay, so "x--y" gives "X--Y", while
   * split drops trailing empty parts, so "a-" gives "A".
   */
  public static String normalizeName(Object[] args) {
    String name = (String) args[0];
    boolean verbose = ChunkWriter.verbose;
    String[] parts = name.split("-");
    StringBuilder builder = new StringBuilder();
    int i = 0;
    while (i < parts.length) {
      char[] chars = parts[i].toLowerCase().toCharArray();
      if (chars.length > 0) {
        chars[0] = Character.toUpperCase(chars[0]);
      }
      builder.append(chars);
      if (verbose) {
        break;
      }
      if (i != parts.length - 1) {
        builder.append("-");
      }
      i++;
      if (verbose) {
        break;
      }
    }
    return builder.toString();
  }

  /**
   * Splits at the first colon only, so "Host: a:80" gives name "Host" and value "a:80"; returns
   * null for an empty line or one without a colon.
   */
  public static String[] parseLine(Object[] args) {
    String line = (String) args[0];
    if (line.isEmpty()) {
      return null;
    }
    String[] parts = line.split(":", 2);
    if (parts.length != 2) {
      return null;
    }
    parts[0] = normalizeName(new Object[] { parts[0] });
    parts[1] = parts[1].trim();
    return parts;
  }

  /**
   * An unseen name gets a new single-value list, otherwise the value is appended; duplicate values
   * are kept in insertion order.
   */
  public Headers add(Object[] args) {
    String name = (String) args[0];
    String value = (String) args[1];
    boolean verbose = ChunkWriter.verbose;
    String key = normalizeName(new Object[] { name });
    if (!this.headers.containsKey(key)) {
      this.putNew(new Object[] { key, value });
      if (!verbose) {
        return this;
      }
    }
    this.headers.get(key).add(value);
    return this;
  }

  /**
   * Writes one line per value, so a name with two values yields two lines; order follows HashMap
   * iteration, not insertion.
   */
  public StringBuffer format(Object[] args) {
    StringBuffer buffer = new StringBuffer();
    boolean verbose = ChunkWriter.verbose;
    entries:
    for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      while (true) {
        List values = (List) value;
        int i = 0;
        while (true) {
          if (i < values.size()) {
            if (verbose) {
              value = key;
              break;
            }
            if (key != null || verbose) {
              buffer.append(entry.getKey());
              buffer.append(": ");
              buffer.append((String) values.get(i));
              buffer.append(ChunkWriter.lineBreak);
            }
            i++;
            if (!verbose) {
              continue;
            }
          }
          if (verbose) {
            return buffer;
          }
          continue entries;
        }
      }
    }
    return buffer;
  }

  public Headers copyFrom(Object[] args) {
    return this.putAllMap(new Object[] { ((Headers) args[0]).headers });
  }

  public Headers addAllValues(Object[] args) {
    String name = (String) args[0];
    List values = (List) args[1];
    boolean verbose = ChunkWriter.verbose;
    String key = normalizeName(new Object[] { name });
    if (!this.headers.containsKey(key)) {
      this.putValues(new Object[] { key, values });
      if (!verbose) {
        return this;
      }
    }
    this.headers.get(key).addAll(values);
    return this;
  }

  /**
   * Replaces any existing list with one holding only value; callers pass an already normalized
   * name.
   */
  public final void putNew(Object[] args) {
    String name = (String) args[0];
    String value = (String) args[1];
    ArrayList<String> values = new ArrayList<String>();
    values.add(value);
    this.headers.put(name, values);
  }

  /**
   * Keys are normalized here and again in addAllValues, which yields the same name because
   * normalizing a normalized name changes nothing.
   */
  public Headers putAllMap(Object[] args) {
    Map map = (Map) args[0];
    boolean verbose = ChunkWriter.verbose;
    Headers result;
    for (Object item : map.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      String key = normalizeName(new Object[] { (String) entry.getKey() });
      List values = (List) entry.getValue();
      result = this.addAllValues(new Object[] { key, values });
      if (verbose) {
        return result;
      }
      if (verbose) {
        break;
      }
    }
    result = this;
    return result;
  }

  public Headers setValues(Object[] args) {
    String name = (String) args[0];
    List values = (List) args[1];
    String key = normalizeName(new Object[] { name });
    this.putValues(new Object[] { key, values });
    return this;
  }

  public Headers setValue(Object[] args) {
    String name = (String) args[0];
    String value = (String) args[1];
    String key = normalizeName(new Object[] { name });
    this.putNew(new Object[] { key, value });
    return this;
  }

  /**
   * Returns the stored list itself, so changes made through it change these headers; null when the
   * name is absent.
   */
  public List<String> getValues(Object[] args) {
    String key = normalizeName(new Object[] { (String) args[0] });
    if (!this.headers.containsKey(key)) {
      return null;
    }
    return this.headers.get(key);
  }

  /**
   * Copies values into a new ArrayList, so later changes to the caller's list do not reach this
   * map.
   */
  public final void putValues(Object[] args) {
    String name = (String) args[0];
    List values = (List) args[1];
    this.headers.put(name, new ArrayList<String>(values));
  }

  public Headers setAllFrom(Object[] args) {
    return this.setAllMap(new Object[] { ((Headers) args[0]).headers });
  }

  /**
   * Replaces lists only for names present in map; other names keep their values.
   */
  public Headers setAllMap(Object[] args) {
    Map map = (Map) args[0];
    boolean verbose = ChunkWriter.verbose;
    Headers result;
    for (Object item : map.entrySet()) {
      Map.Entry entry = (Map.Entry) item;
      String key = normalizeName(new Object[] { (String) entry.getKey() });
      List values = (List) entry.getValue();
      result = this.setValues(new Object[] { key, values });
      if (verbose) {
        return result;
      }
      if (verbose) {
        break;
      }
    }
    result = this;
    return result;
  }

  /**
   * Returns null both when the name is absent and when its list is empty.
   */
  public String getFirst(Object[] args) {
    List<String> values = this.getValues(new Object[] { (String) args[0] });
    if (values != null && values.size() != 0) {
      return values.get(0);
    }
    return null;
  }

  @Override
  public String toString() {
    return this.format(new Object[0]).toString();
  }
}
