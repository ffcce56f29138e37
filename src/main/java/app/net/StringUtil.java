package app.net;

public final class StringUtil
{
	public static String toInternedString( char[] a )
	{
		String r = new String(a);
		return r = r.intern();
	}
}
