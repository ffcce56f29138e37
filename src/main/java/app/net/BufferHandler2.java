package app.net;

import java.io.IOException;

public class BufferHandler2 extends app.net.AbstractHandler
{
  public final app.net.NetConnection session2;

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

    app.net.NetConnection.onRequest(new Object[] { session2, req });
  }

  public BufferHandler2 (app.net.NetConnection session2)
  {
    super(session2);
    this.session2 = session2;

  }
}
