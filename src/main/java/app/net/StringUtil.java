/*
 * Turns a char array into an interned String, shared across equal results.
 */
package app.net;

public final class StringUtil
{
	public static String toInternedString( char[] a )
	{
		return new String(a).intern();
	}
}
