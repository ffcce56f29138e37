package app.net;

import java.io.IOException;

public class BufferHandler2 extends app.net.AbstractHandler
{
  public final app.net.NetConnection session2;

  @Override
  public void process (Object[] args)
  throws IOException
  {
    Object first = args[ 0 ];

    Object second = args[ 1 ];

    java.nio.ByteBuffer requestBuffer = (java.nio.ByteBuffer) first;
    app.net.ChannelWriter sourceChannel = (app.net.ChannelWriter) second;

    dispatchBuffer(new Object[] { requestBuffer, sourceChannel });
  }

  public void dispatchBuffer (Object[] args)
  throws IOException
  {
    Object first = args[ 0 ];

    Object second = args[ 1 ];

    java.nio.ByteBuffer requestBuffer = (java.nio.ByteBuffer) first;
    app.net.ChannelWriter sourceChannel = (app.net.ChannelWriter) second;

    app.net.NetConnection nc = session2;
    app.net.ByteProvider req = app.net.PacketDecoder.decodePacket(new Object[] { requestBuffer });

    app.net.NetConnection.onRequest(new Object[] { nc, req });
  }

  public BufferHandler2 (app.net.NetConnection session2)
  {
    super(session2);
    this.session2 = session2;

  }
}
