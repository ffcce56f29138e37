/*
 * An empty marker type whose two constructors do nothing.
 */
package app.net;

public class DefaultCodec implements Marker2
{
	public DefaultCodec(int args)
	{
	}

	public DefaultCodec()
	{
	}
}
