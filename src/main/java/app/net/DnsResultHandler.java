/*
 * Keeps the NetConnection given at construction as its listener and does nothing else.
 */
package app.net;

public class DnsResultHandler
{
  public final NetConnection listener;

  public DnsResultHandler(NetConnection listener)
  {
    this.listener = listener;
  }
}
