package app.net;

/**
 * PeerInfo with an added timestamp and flag.
 */
public class TimedPeerInfo extends PeerInfo
{
  public long timestamp;
  public boolean enabled;
  public static final String[] labels2;

  public static RecordReader toSettingsTimed(Object[] args)
    throws ValidationException
  {

    TimedPeerInfo s = (TimedPeerInfo) args[0];
    RecordReader r = toSettings(new Object[]{s});
    r.setLong(new Object[]{labels2[1], s.timestamp});
    r.setBoolean(new Object[]{labels2[6], s.enabled});
    return r;
  }

  public static String decodeTimed(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 95;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 19;
          break;
        case 4:
          key = 85;
          break;
        case 5:
          key = 99;
          break;
        default:
          key = 15;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }

  public static char[] toTimedChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 15);
    return work;
  }

  static
  {
    int i;
    String k = "";

    int off = 0;
    int jump = '\u0007';
    int limit = 30;
    String[] t = new String[7];

    i = -1;
    outer: while (true)
    {
      i++;
      String sub = k.substring(i, i + jump);
      // step is -1 only for the first piece of each outer pass; afterwards it stays 0
      int step = -1;
      while (true)
      {
        String dec = decodeTimed(toTimedChars(sub));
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
          limit = 12;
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
    labels2 = t;
  }


  public static TimedPeerInfo fromSettingsTimed(Object[] args)
    throws ValidationException
  {

    RecordReader r = (RecordReader) args[0];
    boolean mask = PeerInfo.abortFlag;
    TimedPeerInfo settings = new TimedPeerInfo(r.getString(new Object[]{labels2[5]}), r.getInt(new Object[]{labels2[2]}), r.getBoolean(new Object[]{labels2[4]}), r.getLong(new Object[]{labels2[3]}), r.getBoolean(new Object[]{labels2[0]}));
    if(ChannelWriter.counter != 0) PeerInfo.abortFlag = true ^ mask;
    return settings;
  }

  public TimedPeerInfo(String h, int p, boolean s, long ts, boolean e)
  {
    super(h, p, s);
    timestamp = ts;
    enabled = e;
  }
}
