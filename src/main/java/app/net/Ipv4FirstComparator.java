package app.net;

import java.util.Comparator;

public class Ipv4FirstComparator implements Comparator
{
  public final app.net.DnsResolver owner;

  public int compareIpv4First (Object[] args)
  {
    Object first = args[ 0 ];

    Object second = args[ 1 ];

    java.net.InetAddress addr1 = (java.net.InetAddress) first;
    java.net.InetAddress addr2 = (java.net.InetAddress) second;

    return (!(addr1 instanceof java.net.Inet4Address) ? 1 : 0) - (!(addr2 instanceof java.net.Inet4Address) ? 1 : 0);
  }

  public Ipv4FirstComparator (app.net.DnsResolver owner)
  {
    this.owner = owner;
  }
  @Override
  public int compare (Object first, Object second)
  {
    return compareIpv4First(new Object[] { ((java.net.InetAddress) first), ((java.net.InetAddress) second) });
  }

}
