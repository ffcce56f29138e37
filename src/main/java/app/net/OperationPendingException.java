/*
 * CodedIOException subtype that passes its message and code unchanged to the parent.
 */
package app.net;

public class OperationPendingException extends CodedIOException
{
  public OperationPendingException(String message, int code)
  {
    super(message, code);
  }
}
