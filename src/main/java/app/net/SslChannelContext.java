package app.net;

import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

/**
 * Holds a connector, a socket channel, a handler and an SSLEngine together.
 */
public class SslChannelContext
{
  public final HttpConnector selector;
  public final SocketChannel channel;
  public final Settings3 handler;
  public final SSLEngine engine;

  public SslChannelContext(HttpConnector selector, SocketChannel channel, Settings3 handler, SSLEngine engine)
  {
    this.selector = selector;
    this.channel = channel;
    this.handler = handler;
    this.engine = engine;
  }
}
