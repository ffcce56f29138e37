/*
 * Reads int, long and short values through unsafe from the inherited base object, at the inherited
 * address plus the offset passed in args[0].
 */
package app.net;

public class UnsafeReader extends NativeBuffer
{
	@Override
	public int getIntBE(Object[] args)
	{
		int o = ((Integer)args[0]);
		return unsafe.getInt(base, address + o);
	}

	@Override
	public long getLongBE(Object[] args)
	{
		int a = ((Integer)args[0]);
		return unsafe.getLong(base, address + a);
	}

	@Override
	public short getShortBE(Object[] args)
	{
		int o = ((Integer)args[0]);
		return unsafe.getShort(base, address + o);
	}
}
