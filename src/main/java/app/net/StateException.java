/*
 * CodedIOException subtype that passes its message and code unchanged to the parent.
 */
package app.net;

public class StateException extends CodedIOException
{
  public StateException(String message, int code)
  {
    super(message, code);
  }
}
