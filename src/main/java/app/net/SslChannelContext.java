package app.net;

import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

/**
 * Holds a connector, a socket channel, the connection sizes and an SSLEngine together.
 */
public class SslChannelContext
{
  public final HttpConnector selector;
  public final SocketChannel channel;
  public final Settings3 config;
  public final SSLEngine engine;

  public SslChannelContext(HttpConnector selector, SocketChannel channel, Settings3 config, SSLEngine engine)
  {
    this.selector = selector;
    this.channel = channel;
    this.config = config;
    this.engine = engine;
  }
}
