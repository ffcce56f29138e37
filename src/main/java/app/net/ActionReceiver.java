/*
 * Broadcast receiver that resumes a tracker: the static block fills a two-entry action table once
 * at class load, and onReceive resumes the tracker when an intent's action matches either entry.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

public class ActionReceiver extends android.content.BroadcastReceiver
{
  public final app.net.Tracker controller;
  public static final String[] actions;

  // Decodes the packed action table.
  static
  {
    String[] tmp = new String[ 2 ];
    String modifiedStr;
    int j = 0;
    char modifiedChar = ' ';
    int k = -1;
    while (true)
    {
      k++;
      char modifiedChar1 = (char) (modifiedChar + k);
      char[] modifiedChars = prepareChars("".substring(k, modifiedChar1));
      modifiedStr = unscramble(modifiedChars);
      tmp[ j ] = modifiedStr;
      j++;
      if (modifiedChar1 >= '@')
      {
        break;
      }
      modifiedChar = "".charAt(modifiedChar1);
      k = modifiedChar1;
    }
    actions = tmp;
  }

  public ActionReceiver(app.net.Tracker controller)
  {
    this.controller = controller;
  }

  /**
   * Each char is XORed with a key chosen by its index modulo 7, so the key repeats every seven
   * chars; the result is interned through StringUtil.
   */
  public static String unscramble(char[] modifiedChars)
  {
    int limit = modifiedChars.length;
    for (int i = 0; i < limit; i++) modifiedChars[ i ] = ((char) (modifiedChars[ i ] ^ ((i % 7 != 0) ? (i % 7 == 1) ? '\'' : (i % 7 == 2) ? 'E' : (i % 7 == 3) ? 'e' : (i % 7 == 4) ? '\017' : (i % 7 == 5) ? ';' : '\031' : '\017')));
    return app.net.StringUtil.toInternedString(modifiedChars);
  }

  /**
   * A one-char input has its char XORed with a fixed value; text of two or more chars passes
   * through unchanged.
   */
  public static char[] prepareChars (String text)
  {
    char[] modifiedChars = text.toCharArray();
    if (modifiedChars.length < 2)
    {
      char a = 25;
      int index = 0;
      char ch = modifiedChars[ index ];
      ch = (char) (ch ^ a);
      modifiedChars[ index ] = ch;
    }

    return modifiedChars;
  }

  @Override
  public void onReceive (Context context, Intent intent)
  {

    // Both entries lead to the same resume; the counter only decides whether a match on the second
    // entry also goes on to test the first.
    int counter = app.net.ConstraintBuilder.counter;
    if (intent.getAction().equals(actions[ 1 ]))
    {
      app.net.Tracker.resume(new Object[] { controller });
      if (counter == 0) return;
    }

    if (intent.getAction().equals(actions[ 0 ]))
    {
      app.net.Tracker.resume(new Object[] { controller });
    }
  }
}
