/*
 * Orders IPv4 addresses before all others.
 */
package app.net;

import java.util.Comparator;

public class Ipv4FirstComparator implements Comparator
{
  public final app.net.DnsResolver owner;

  public int compareIpv4First (Object[] args)
  {
    java.net.InetAddress addr1 = (java.net.InetAddress) args[ 0 ];
    java.net.InetAddress addr2 = (java.net.InetAddress) args[ 1 ];

    // Each side scores 0 for IPv4 and 1 otherwise, so IPv4 against IPv6 gives 0 - 1 = -1 and
    // same-family pairs give 0, keeping their order under a stable sort.
    return (!(addr1 instanceof java.net.Inet4Address) ? 1 : 0) - (!(addr2 instanceof java.net.Inet4Address) ? 1 : 0);
  }

  public Ipv4FirstComparator (app.net.DnsResolver owner)
  {
    this.owner = owner;
  }
  @Override
  public int compare (Object first, Object second)
  {
    return compareIpv4First(new Object[] { first, second });
  }

}
