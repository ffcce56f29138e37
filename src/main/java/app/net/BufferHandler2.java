/*
 * Handler that turns a received ByteBuffer into a request: process hands its arguments to
 * dispatchBuffer, which decodes the packet and delivers it to the session, and IOExceptions reach
 * the inherited reset.
 */
package app.net;

import java.io.IOException;

public class BufferHandler2 extends app.net.AbstractHandler
{
  @Override
  public void process (Object[] args)
  throws IOException
  {
    java.nio.ByteBuffer requestBuffer = (java.nio.ByteBuffer) args[ 0 ];
    app.net.ChannelWriter sourceChannel = (app.net.ChannelWriter) args[ 1 ];

    dispatchBuffer(new Object[] { requestBuffer, sourceChannel });
  }

  public void dispatchBuffer (Object[] args)
  throws IOException
  {
    java.nio.ByteBuffer requestBuffer = (java.nio.ByteBuffer) args[ 0 ];
    app.net.ChannelWriter sourceChannel = (app.net.ChannelWriter) args[ 1 ];

    app.net.ByteProvider req = app.net.PacketDecoder.decodePacket(new Object[] { requestBuffer });

    // Delivery goes through the session kept by AbstractHandler, so the handler must be built with
    // the connection it serves.
    app.net.NetConnection.onRequest(new Object[] { session, req });
  }

  public BufferHandler2 (app.net.NetConnection session)
  {
    super(session);
  }
}
