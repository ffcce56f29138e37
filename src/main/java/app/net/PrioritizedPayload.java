/*
 * Frame tagged 6 that holds a payload buffer and an optional-padding flag, both fixed at
 * construction.
 */
package app.net;

import java.nio.ByteBuffer;

/** Frame of type 6. */
public class PrioritizedPayload implements ByteProvider
{
  public final boolean optionalPadding;
  public final ByteBuffer payload;

  public PrioritizedPayload(boolean optionalPadding, ByteBuffer payload)
  {
    this.optionalPadding = optionalPadding;
    this.payload = payload;
  }

  @Override
  public byte getTag(Object[] args)
  {
    return 6;
  }
}
