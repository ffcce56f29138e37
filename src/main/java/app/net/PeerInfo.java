package app.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A host, port and flag, with conversions to and from RecordReader
 * and JsonArray forms.
 */
public class PeerInfo
{
  public static boolean abortFlag;

  public String host;
  public int port;
  public boolean secure;
  public static final String[] labels;

  static
  {
    char jump = '\u0007';
    String k = "";

    int off = 0;
    int limit = 45;
    String[] t = new String[9];

    int i = -1;
    outer: while (true)
    {
      i++;
      String sub = k.substring(i, i + jump);
      // step is -1 only for the first piece of each outer pass; afterwards it stays 0
      int step = -1;
      while (true)
      {
        String dec = decodeInfo(toInfoChars(sub));
        if (step != 0)
        {
          t[off++] = dec;
          i += jump;
          if (i < limit)
          {
            jump = k.charAt(i);
            break;
          }
          k = "";
          limit = 8;
          jump = '\u0004';
          i = -1;
        }
        else
        {
          t[off++] = dec;
          i += jump;
          if (i >= limit) break outer;
          jump = k.charAt(i);
        }
        i++;
        sub = k.substring(i, i + jump);
        step = 0;
      }
    }
    labels = t;
  }


  public static RecordReader toSettings(Object[] args)
    throws ValidationException
  {

    PeerInfo s = (PeerInfo) args[0];
    boolean suiteVal = abortFlag;
    RecordReader r = new RecordReader();
    r.setString(new Object[]{labels[5], s.host});
    r.setInt(new Object[]{labels[4], s.port});
    r.setBoolean(new Object[]{labels[6], s.secure});
    if(suiteVal) ChannelWriter.counter++;
    return r;
  }


  public static List toPeerList(Object[] args)
    throws ValidationException
  {

    JsonArray settingsList = (JsonArray) args[0];
    boolean mask1 = abortFlag;
    ArrayList<PeerInfo> peerList = new ArrayList<>();

    for (int i=0;settingsList.size(new Object[0])>i && !mask1;  i++)
    {
      Object item = settingsList.getObject(new Object[]{i});
      PeerInfo info = fromSettings(new Object[]{item});
      peerList.add(info);
      if (mask1) break;
    }

    return peerList;
  }

  public static String decodeInfo(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 114;
          break;
        case 1:
          key = 93;
          break;
        case 2:
          key = 53;
          break;
        case 3:
          key = 119;
          break;
        case 4:
          key = 44;
          break;
        case 5:
          key = 83;
          break;
        default:
          key = 77;
      }
      array[i] = (char) (c ^ key);
    }

    return StringUtil.toInternedString(array);
  }

  public static char[] toInfoChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 77);
    return work;
  }

  public static PeerInfo fromSettings(Object[] args)
    throws ValidationException
  {

    RecordReader r = (RecordReader) args[0];
    return new PeerInfo(
      r.getString(new Object[]{labels[1]}),
      r.getInt(new Object[]{labels[7]}),
      r.getBoolean(new Object[]{labels[8]})
    );
  }

  public String address(Object[] args)
  {
    return host + "" + port;
  }

  public PeerInfo(String h, int p, boolean s)
  {
    host = h;
    port = p;
    secure = s;
  }

  public static JsonArray wrapList(Object[] args)
    throws ValidationException
  {

    List<PeerInfo> peerList = (List<PeerInfo>) args[0];
    boolean mask = abortFlag;
    JsonArray wrapper = new JsonArray();

    Iterator it = peerList.iterator();
    while (it.hasNext())
    {
      PeerInfo info = (PeerInfo) it.next();
      JsonArray added = wrapper.add(new Object[]{toSettings(new Object[]{info})});
      if (mask)
      {
        wrapper = added;
        break;
      }
    }

    return wrapper;
  }

  public String toString()
  {
    return labels[3] + host + "" + labels[0] + port + labels[2] + secure + "";
  }
}
