/*
 * CodedIOException subtype that passes its message and code unchanged to the parent.
 */
package app.net;

public class CompletionHandlerNotCalledException extends CodedIOException
{
  public CompletionHandlerNotCalledException(String message, int code)
  {
    super(message, code);
  }
}
