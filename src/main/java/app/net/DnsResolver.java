package app.net;

/** Owner of the address order that Ipv4FirstComparator gives. */
public class DnsResolver
{
}
