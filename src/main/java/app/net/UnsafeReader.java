package app.net;

public class UnsafeReader extends NativeBuffer
{
	@Override
	public int getIntBE(Object[] args)
	{
		int o = ((Integer)args[0]);
		int r = unsafe.getInt(base, address + o);
		return r;
	}

	@Override
	public long getLongBE(Object[] args)
	{
		int a = ((Integer)args[0]);
		long r = unsafe.getLong(base, address + a);
		return r;
	}

	@Override
	public short getShortBE(Object[] args)
	{
		int o = ((Integer)args[0]);
		short s = unsafe.getShort(base, address + o);
		return s;
	}
}
