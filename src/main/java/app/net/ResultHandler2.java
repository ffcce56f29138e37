/*
 * Callback for a settings result: handleResult merges the received Settings2 into the service's
 * state and starts the service loop, while handleFailure logs coded failures and passes errors to
 * reportError. handle and reset only unpack their arguments and forward to these two. The
 * service's pending flag is the shared state that keeps the loop from being started twice.
 */
package app.net;

import java.util.logging.Level;

public class ResultHandler2 implements app.net.Callback
{
  /**
   * Service whose state, pending flag, loop and error reporting both outcomes act on.
   */
  public final app.net.TransportClient service;

  @Override
  public void handle (Object[] args)
  {

    app.net.Settings2 result = (app.net.Settings2) args[ 0 ];
    app.net.ChannelWriter channel = (app.net.ChannelWriter) args[ 1 ];

    handleResult(new Object[] { result, channel });
  }
  public static final String[] messages;

  // Decodes the packed message table.
  static
  {
    String[] tmp = new String[ 3 ];
    String modifiedStr;
    int j = 0;
    char modifiedChar = '1';
    int k = -1;
    while (true)
    {
      k++;
      char modifiedChar1 = (char) (modifiedChar + k);
      char[] modifiedChars = prepareChars("".substring(k, modifiedChar1));
      modifiedStr = unscramble(modifiedChars);
      tmp[ j ] = modifiedStr;
      j++;
      if (modifiedChar1 >= '\202')
      {
        break;
      }
      modifiedChar = "".charAt(modifiedChar1);
      k = modifiedChar1;
    }
    messages = tmp;
  }
  /**
   * XORs each char with a key chosen by its index modulo 7 and interns the result through
   * StringUtil.
   */
  private static String unscramble(char[] modifiedChars)
  {
    int limit = modifiedChars.length;
    for (int i = 0; i < limit; i++)
      modifiedChars[ i ] = ((char) (modifiedChars[ i ] ^ ((i % 7 != 0) ? (i % 7 == 1) ? '9' : (i % 7 == 2) ? 'Z' : (i % 7 == 3) ? '`' : (i % 7 == 4) ? '{' : (i % 7 == 5) ? '\035' : '1' : 'n')));
    return app.net.StringUtil.toInternedString(modifiedChars);
  }

  private static char[] prepareChars (String text)
  {
    char[] modifiedChars = text.toCharArray();
    if (modifiedChars.length < 2)
    {
      char a = 49;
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
    app.net.ChannelWriter channel = (app.net.ChannelWriter) args[ 1 ];

    handleFailure(new Object[] { error, channel });
  }

  public void handleResult (Object[] args)
  {

    app.net.Settings2 result = (app.net.Settings2) args[ 0 ];
    app.net.ChannelWriter channel = (app.net.ChannelWriter) args[ 1 ];

    app.net.TransportClient.log.info(messages[ 2 ]);
    // The merge result is stored back with setState, so the state read here is replaced by
    // whatever merge returns.
    app.net.Settings2 oldSettings = app.net.TransportClient.getState(new Object[] { service });
    app.net.Settings2 newSettings = oldSettings.merge(new Object[] { result });
    app.net.TransportClient.setState(new Object[] { service, newSettings });

    if (!app.net.TransportClient.isPending(new Object[] { service }))
    {
      // The flag is set before startLoop, so a result arriving afterwards only merges state and
      // does not start a second loop.
      app.net.TransportClient.setPending(new Object[] { service, Boolean.valueOf(true) });
      app.net.TransportClient.startLoop(new Object[] { service });
    }
  }

  public void handleFailure (Object[] args)
  {

    Throwable error = (java.lang.Throwable) args[ 0 ];

    app.net.ChannelWriter channel = (app.net.ChannelWriter) args[ 1 ];

    // Trace: a coded error with code 3 logs a warning and, with a nonzero spin count, an info
    // entry too, then reaches reportError; code 0 logs only the info entry. With a zero spin count
    // a coded error stops after logging and is never reported; any other Throwable goes straight
    // to reportError.
    int spinCount = app.net.TransportClient.spinCount;
    if (error instanceof app.net.CodedIOException)
    {
      app.net.CodedIOException e = (app.net.CodedIOException) error;
      if (e.code != 0)
      {
        app.net.TransportClient.log.log(Level.WARNING, messages[ 0 ], e.getMessage());
        if (spinCount != 0)
        {
          app.net.TransportClient.log.log(Level.INFO, messages[ 1 ], e.getMessage());
        }
      }
      else
      {
        app.net.TransportClient.log.log(Level.INFO, messages[ 1 ], e.getMessage());
      }
      if (spinCount == 0) return;
    }
    app.net.TransportClient.reportError(new Object[] { service, error });
  }

  public ResultHandler2 (app.net.TransportClient service)
  {
    this.service = service;
  }
}
