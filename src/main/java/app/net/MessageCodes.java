package app.net;

import java.util.HashMap;

/**
 * HashMap from integer codes to their decoded names.
 */
public final class MessageCodes extends HashMap
{
  public static final String[] messageNames;
  public MessageCodes()
  {
    put(Integer.valueOf(200), messageNames[16]);
    put(Integer.valueOf(201), messageNames[0]);
    put(Integer.valueOf(202), messageNames[4]);
    put(Integer.valueOf(203), messageNames[10]);
    put(Integer.valueOf(204), messageNames[25]);
    put(Integer.valueOf(205), messageNames[20]);
    put(Integer.valueOf(206), messageNames[5]);
    put(Integer.valueOf(300), messageNames[29]);
    put(Integer.valueOf(301), messageNames[34]);
    put(Integer.valueOf(302), messageNames[21]);
    put(Integer.valueOf(303), messageNames[32]);
    put(Integer.valueOf(304), messageNames[8]);
    put(Integer.valueOf(305), messageNames[13]);
    put(Integer.valueOf(307), messageNames[9]);
    put(Integer.valueOf(400), messageNames[27]);
    put(Integer.valueOf(401), messageNames[14]);
    put(Integer.valueOf(402), messageNames[15]);
    put(Integer.valueOf(403), messageNames[26]);
    put(Integer.valueOf(404), messageNames[24]);
    put(Integer.valueOf(405), messageNames[12]);
    put(Integer.valueOf(406), messageNames[23]);
    put(Integer.valueOf(407), messageNames[11]);
    put(Integer.valueOf(408), messageNames[17]);
    put(Integer.valueOf(409), messageNames[2]);
    put(Integer.valueOf(410), messageNames[6]);
    put(Integer.valueOf(411), messageNames[33]);
    put(Integer.valueOf(412), messageNames[18]);
    put(Integer.valueOf(413), messageNames[30]);
    put(Integer.valueOf(414), messageNames[19]);
    put(Integer.valueOf(500), messageNames[28]);
    put(Integer.valueOf(501), messageNames[7]);
    put(Integer.valueOf(502), messageNames[31]);
    put(Integer.valueOf(503), messageNames[1]);
    put(Integer.valueOf(504), messageNames[3]);
    put(Integer.valueOf(509), messageNames[22]);
  }


  public static String decodeNames(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 55;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 53;
          break;
        case 3:
          key = 116;
          break;
        case 4:
          key = 119;
          break;
        case 5:
          key = 123;
          break;
        default:
          key = 3;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }


  public static char[] toNameChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 3);
    return work;
  }

  static
  {
    int i;
    String k = "";

    int off = 0;
    int jump = '\u0007';
    int limit = 511;
    String[] t = new String[35];

    i = -1;
    outer: while (true)
    {
      i++;
      String sub = k.substring(i, i + jump);
      // step is -1 only for the first piece of each outer pass; afterwards it stays 0
      int step = -1;
      while (true)
      {
        String dec = decodeNames(toNameChars(sub));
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
          limit = 33;
          jump = '\u000F';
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
    messageNames = t;
  }
}
