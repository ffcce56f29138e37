/*
 * CodedIOException subtype that passes its message and code unchanged to the parent.
 */
package app.net;

public class ProtocolException extends CodedIOException
{
  public ProtocolException(String message, int code)
  {
    super(message, code);
  }
}
