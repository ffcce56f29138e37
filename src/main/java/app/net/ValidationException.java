package app.net;

/** A record lacks a value, or holds it as another type. */
public class ValidationException extends Exception
{
  public ValidationException(String message)
  {
    super(message);
  }
}
