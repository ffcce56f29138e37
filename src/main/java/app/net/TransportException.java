/*
 * CodedIOException subtype that passes its message and code unchanged to the parent.
 */
package app.net;

public class TransportException extends CodedIOException
{
  public TransportException(String message, int code)
  {
    super(message, code);
  }
}
