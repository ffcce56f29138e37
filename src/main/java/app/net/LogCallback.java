/*
 * Callback that only logs: handle forwards to logDebug and reset to logWarning, and each writes
 * one entry of the messages table to TransportClient's logger with the target channel as its
 * parameter. The service and connection reach these methods but do not change what is logged, and
 * the table is built once by the static block at class load.
 */
package app.net;

import java.util.logging.Level;

public class LogCallback implements app.net.Callback
{
  public final app.net.TransportClient service;

  public final app.net.ChannelWriter target;

  @Override
  public void handle (Object[] args)
  {

    // data is typed Void, so a success carries no payload to log.
    Void data = (java.lang.Void) args[ 0 ];
    app.net.NetConnection conn = (app.net.NetConnection) args[ 1 ];

    logDebug(new Object[] { data, conn });
  }
  public static final String[] messages;


  // Decodes the packed message table.
  static
  {
    String[] tmp = new String[ 2 ];
    String modifiedStr;
    int j = 0;
    char modifiedChar = ',';
    int k = -1;
    while (true)
    {
      k++;
      char modifiedChar1 = (char) (modifiedChar + k);
      char[] modifiedChars1 = prepareChars("".substring(k, modifiedChar1));
      modifiedStr = unscramble(modifiedChars1);
      tmp[ j ] = modifiedStr;
      j++;
      if (modifiedChar1 >= 'X')
      {
        break;
      }
      modifiedChar = "".charAt(modifiedChar1);
      k = modifiedChar1;
    }
    messages = tmp;
  }
  /**
   * XORs each char with a key chosen by its index modulo 7, then interns the result through
   * StringUtil.
   */
  private static String unscramble(char[] modifiedChars1)
  {
    int limit = modifiedChars1.length;
    for (int i = 0; i < limit; i++)
      modifiedChars1[ i ] = ((char) (modifiedChars1[ i ] ^ ((i % 7 != 0) ? (i % 7 == 1) ? '*' : (i % 7 == 2) ? '\005' : (i % 7 == 3) ? '\024' : (i % 7 == 4) ? 'A' : (i % 7 == 5) ? '\002' : 'h' : '%')));
    return app.net.StringUtil.toInternedString(modifiedChars1);
  }

  /**
   * A one-char input is XORed with a fixed value; longer text is returned unchanged.
   */
  private static char[] prepareChars (String text)
  {
    char[] modifiedChars = text.toCharArray();
    if (modifiedChars.length < 2)
    {
      char a = 104;
      int index = 0;
      char ch = modifiedChars[ index ];
      ch = (char) (ch ^ a);
      modifiedChars[ index ] = ch;
    }

    return modifiedChars;
  }

  @Override
  public void reset (Object[] args)
  {

    Throwable error = (java.lang.Throwable) args[ 0 ];
    app.net.NetConnection conn = (app.net.NetConnection) args[ 1 ];

    logWarning(new Object[] { error, conn });
  }

  public void logDebug (Object[] args)
  {

    Void data = (java.lang.Void) args[ 0 ];
    app.net.NetConnection conn = (app.net.NetConnection) args[ 1 ];

    app.net.TransportClient.log.log(Level.FINE, messages[ 0 ], target);
  }

  public void logWarning (Object[] args)
  {

    Throwable error = (java.lang.Throwable) args[ 0 ];
    app.net.NetConnection conn = (app.net.NetConnection) args[ 1 ];

    // The Throwable is not passed to the logger, so no stack trace is recorded; only the target
    // fills the message parameter.
    app.net.TransportClient.log.log(Level.WARNING, messages[ 1 ], target);
  }

  public LogCallback (app.net.TransportClient service, app.net.ChannelWriter target)
  {
    this.service = service;
    this.target = target;
  }
}
