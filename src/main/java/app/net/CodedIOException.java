/*
 * IOException that carries an int close code; the one-argument constructor leaves the message
 * null.
 */
package app.net;

import java.io.IOException;

/** IOException that carries a close code. */
public class CodedIOException extends IOException
{
  public final int code;

  public CodedIOException(String message, int code)
  {
    super(message);
    this.code = code;
  }

  public CodedIOException(int code)
  {
    this(null, code);
  }
}
