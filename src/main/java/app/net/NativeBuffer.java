/*
 * Byte storage read and written through sun.misc.Unsafe, where each instance addresses memory as a
 * base object plus an address. Heap data uses a byte array as the base, with an address that
 * includes the array's base offset. Native memory uses a null base and an absolute address. A
 * static initializer decides once whether Unsafe may be used, records the byte-array base offset
 * and picks a concrete subclass by fallback mode and native byte order. Instances are then built
 * only through that subclass's cached constructors, via copy, wrapArray, wrapArrayAll or allocate.
 * Accessors add an offset to the address and call Unsafe without checking bounds, so callers must
 * keep offset plus size within length.
 */
package app.net;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

public class NativeBuffer {

	public static final String[] strings;
	/**
	 * Set to true in the static block, so every AssertionError check guarded by it is skipped.
	 */
	private static final boolean assertionsDisabled;
	/**
	 * Stays null when the fallback path is chosen.
	 */
	public static Unsafe unsafe;
	/**
	 * Byte offset of element 0 in a byte[]; it stays 16 unless Unsafe reports the real value.
	 */
	public static int baseOffset;
	public static boolean fallback;
	/**
	 * Together with bufferConstructor, holds the chosen subclass's (byte[], int, int) and
	 * (ByteBuffer) constructors, each made accessible once in the static block.
	 */
	public static Constructor rangeConstructor;
	public static Constructor bufferConstructor;

	/**
	 * The backing byte[] for heap instances and null for native memory; isHeap tests exactly this.
	 */
	public Object base;
	/**
	 * For heap instances this includes baseOffset, which toByteBuffer subtracts to recover an
	 * array index.
	 */
	public long address;
	public int length;

	public ByteBuffer buffer;

	static {
		// Decode the packed string table: each segment is prefixed by its length
		String[] decoded = new String[17];
		String packed = "";
		int packedLength = 306;
		char segmentLength = ')';
		int position = -1;
		int count = 0;
		boolean secondPart = false;
		// Walks the first packed string and then the second. After each segment, the next char
		// gives the length of the following segment, and the loop exits once the second string's
		// end is reached.
		while(true) {
			int start = position + 1;
			decoded[count++] = NativeBuffer.xorDecode(NativeBuffer.toXorChars(packed.substring(start, start + segmentLength)));
			position = start + segmentLength;
			if(position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}

			if(secondPart) {
				break;
			}

			secondPart = true;
			packed = "";
			packedLength = 25;
			segmentLength = '\t';
			position = -1;
		}

		strings = decoded;
		assertionsDisabled = true;

		// Decide whether direct Unsafe access can be used or a fallback implementation is required
		int offset = 16;
		Unsafe unsafeInstance = null;
		boolean useFallback = false;
		Exception error = null;
		Throwable failure = null;
		try {
			String version = System.getProperty(NativeBuffer.strings[8], "");
			int dot = version.indexOf(46);
			boolean modernJava;
			if(dot != -1) {
				try {
					int major = Integer.parseInt(version.substring(0, dot));
					int minor = Integer.parseInt(version.substring(dot + 1));
					// Reads the value as major.minor: a major above 1, or major 1 with a minor of
					// at least 7, counts as modern. So 1.8 gives true, 1.6 gives false, and a
					// value with no dot or non-numeric parts gives false.
					modernJava = major <= 1 && (major != 1 || minor < 7) ? false : true;
				}
				catch(NumberFormatException parseError) {
					parseError.printStackTrace(System.err);
					modernJava = false;
				}
			}
			else {
				modernJava = false;
			}

			boolean classPresent;
			try {
				Class.forName(NativeBuffer.strings[12]);
				classPresent = true;
			}
			catch(Exception lookupError) {
				classPresent = false;
			}

			boolean nameMatches = System.getProperty(NativeBuffer.strings[3], "").toLowerCase().contains(NativeBuffer.strings[7]);
			boolean propertySet = System.getProperty(NativeBuffer.strings[10]) != null;
			boolean forced = Boolean.parseBoolean(System.getProperty(NativeBuffer.strings[14], NativeBuffer.strings[11]));

			// Unsafe is used only when none of the three overrides applies, the version counts as
			// modern and the probed class loads; if any of these fails, fallback is chosen.
			if(!forced && !nameMatches && !propertySet && modernJava && classPresent) {
				useFallback = false;
			}
			else {
				useFallback = true;
			}

			if(!useFallback) {
				// The static field is read reflectively because Unsafe.getUnsafe rejects callers
				// outside the boot class path.
				Field field = Unsafe.class.getDeclaredField(NativeBuffer.strings[15]);
				field.setAccessible(true);
				unsafeInstance = (Unsafe)field.get(null);
				if(unsafeInstance == null) {
					throw new RuntimeException(NativeBuffer.strings[1]);
				}

				offset = unsafeInstance.arrayBaseOffset(byte[].class);
				int scale = unsafeInstance.arrayIndexScale(byte[].class);
				// Every address calculation assumes one byte per array element, so any other scale
				// aborts the Unsafe path.
				if(scale != 1) {
					throw new IllegalStateException(NativeBuffer.strings[0] + scale);
				}
			}
		}
		catch(Exception caught) {
			// An ordinary Exception is printed and forces fallback below. Any other Throwable is
			// kept and rethrown only after the fields and constructors are set.
			error = caught;
		}
		catch(Throwable caught) {
			failure = caught;
		}

		if(error != null) {
			try {
				error.printStackTrace(System.err);
			}
			catch(Throwable caught) {
				failure = caught;
			}
		}

		NativeBuffer.unsafe = unsafeInstance;
		NativeBuffer.baseOffset = offset;
		String className;
		// After a non-Exception Throwable, or when nothing was caught, the earlier fallback
		// decision stands; each of the two cases picks its class name from its own table entries.
		if(failure != null) {
			NativeBuffer.fallback = useFallback;
			className = useFallback ? NativeBuffer.strings[4] : (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? NativeBuffer.strings[2] : NativeBuffer.strings[13]);
		}
		else if(error != null) {
			NativeBuffer.fallback = true;
			className = NativeBuffer.strings[4];
		}
		else {
			NativeBuffer.fallback = useFallback;
			className = useFallback ? NativeBuffer.strings[5] : (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? NativeBuffer.strings[6] : NativeBuffer.strings[16]);
		}

		try {
			// Both constructors must exist on the chosen class; any reflective error here fails
			// class initialization.
			Class<?> type = Class.forName(className);
			Constructor constructor = type.getDeclaredConstructor(byte[].class, Integer.TYPE, Integer.TYPE);
			constructor.setAccessible(true);
			NativeBuffer.rangeConstructor = constructor;
			constructor = type.getDeclaredConstructor(ByteBuffer.class);
			constructor.setAccessible(true);
			NativeBuffer.bufferConstructor = constructor;
		}
		catch(Exception setupError) {
			setupError.printStackTrace(System.err);
			throw new RuntimeException(setupError);
		}

		// Rethrown last, so the static fields are assigned first; rethrow lets any Throwable
		// escape unwrapped.
		if(failure != null) {
			throw NativeBuffer.<RuntimeException>rethrow(failure);
		}
	}

	/**
	 * Null-checks the array, then builds an instance through the cached (byte[], int, int)
	 * constructor; no range check is made here.
	 */
	public static NativeBuffer copy(Object[] args) {
		byte[] array = (byte[])args[0];
		int offset = ((Integer)args[1]).intValue();
		int length = ((Integer)args[2]).intValue();
		NullChecks.checkNotNull(new Object[]{array});
		Object[] constructorArgs = new Object[]{array, offset, length};
		return NativeBuffer.newInstance(new Object[]{NativeBuffer.rangeConstructor, constructorArgs});
	}

	/**
	 * Copies count bytes from source at sourceOffset to this instance at offset in one
	 * Unsafe.copyMemory call, using each side's base and address, so either side may be heap or
	 * native.
	 */
	public void copyTo(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		NativeBuffer source = (NativeBuffer)args[1];
		int sourceOffset = ((Integer)args[2]).intValue();
		int count = ((Integer)args[3]).intValue();
		Object sourceBase = source.base;
		long sourceAddress = source.address;
		Object targetBase = this.base;
		long targetAddress = this.address;
		targetAddress += (((long)offset));
		NativeBuffer.unsafe.copyMemory(sourceBase, sourceAddress + (((long)sourceOffset)), targetBase, targetAddress, (((long)count)));
	}

	/**
	 * Only text shorter than two chars has its first char flipped, here with 0x67; longer text is
	 * returned unchanged.
	 */
	public static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length < 2) {
			chars[0] ^= 0x67;
		}

		return chars;
	}

	/**
	 * A non-negative size gets a new zero-filled array wrapped whole, so 16 gives a 16-byte heap
	 * instance and 0 an empty one; a negative size throws IllegalArgumentException.
	 */
	public static NativeBuffer allocate(Object[] args) {
		int size = ((Integer)args[0]).intValue();
		if(size >= 0) {
			return NativeBuffer.wrapArrayAll(new Object[]{new byte[size]});
		}

		throw new IllegalArgumentException(NativeBuffer.strings[9]);
	}

	/**
	 * Key cycle by index % 7 is 20, 30, 63, 21, 126, 107, 103; for example, index 9 gives 9 % 7 =
	 * 2 and so key 63. Chars are changed in place before interning.
	 */
	public static String xorDecode(char[] chars) {
		int length = chars.length;
		int index = 0;
		while(length > index) {
			int key = index % 7;
			char value = chars[index];
			if(key != 0) {
				if(key != 1) {
					if(key != 2) {
						if(key != 3) {
							if(key != 4) {
								if(key != 5) {
									key = 103;
								}
								else {
									key = 107;
								}
							}
							else {
								key = 126;
							}
						}
						else {
							key = 21;
						}
					}
					else {
						key = 63;
					}
				}
				else {
					key = 30;
				}
			}
			else {
				key = 20;
			}

			chars[index] = (char)(((char)(value ^ ((char)key))));
			++index;
		}

		return StringUtil.toInternedString(chars);
	}

	/**
	 * Unsafe.getInt reads in native order and the bytes are then reversed. On a little-endian
	 * host, bytes 00 00 00 05 are read as 0x05000000 and reversed to 5.
	 */
	public int getIntBE(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		Object target = this.base;
		long position = this.address;
		position += (((long)offset));
		return Integer.reverseBytes(NativeBuffer.unsafe.getInt(target, position));
	}

	/**
	 * The argument array is ignored; a null base means the address is absolute.
	 */
	public boolean isHeap(Object[] args) {
		return this.base != null;
	}

	/**
	 * A RuntimeException or Error thrown by the constructor is rethrown as is. Checked causes and
	 * reflective failures are wrapped in IllegalStateException.
	 */
	public static NativeBuffer newInstance(Object[] args) {
		Constructor constructor = (Constructor)args[0];
		Object[] constructorArgs = (Object[])args[1];
		try {
			return (NativeBuffer)constructor.newInstance(constructorArgs);
		}
		catch(InstantiationException instantiationError) {
			throw new IllegalStateException(((Throwable)instantiationError));
		}
		catch(IllegalAccessException accessError) {
			throw new IllegalStateException(((Throwable)accessError));
		}
		catch(InvocationTargetException invocationError) {
			if(invocationError.getCause() instanceof RuntimeException) {
				throw ((RuntimeException)invocationError.getCause());
			}
			else if(invocationError.getCause() instanceof Error) {
				throw ((Error)invocationError.getCause());
			}

			throw new IllegalStateException(invocationError.getCause());
		}
	}

	public int getLength(Object[] args) {
		return this.length;
	}

	/**
	 * Same pattern over two bytes: on a little-endian host, bytes 01 02 are read as 0x0201 and
	 * reversed to 0x0102 = 258.
	 */
	public short getShortBE(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		Object target = this.base;
		long position = this.address;
		position += (((long)offset));
		return Short.reverseBytes(NativeBuffer.unsafe.getShort(target, position));
	}

	/**
	 * Same pattern over eight bytes, reversed with Long.reverseBytes.
	 */
	public long getLongBE(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		Object target = this.base;
		long position = this.address;
		position += (((long)offset));
		return Long.reverseBytes(NativeBuffer.unsafe.getLong(target, position));
	}

	/**
	 * Passes the same three values to copy.
	 */
	public static NativeBuffer wrapArray(Object[] args) {
		byte[] array = (byte[])args[0];
		int offset = ((Integer)args[1]).intValue();
		int length = ((Integer)args[2]).intValue();
		return NativeBuffer.copy(new Object[]{array, Integer.valueOf(offset), Integer.valueOf(length)});
	}

	/**
	 * Covers the whole array, with offset 0 and length array.length.
	 */
	public static NativeBuffer wrapArrayAll(Object[] args) {
		byte[] array = (byte[])args[0];
		return NativeBuffer.copy(new Object[]{array, Integer.valueOf(0), Integer.valueOf(array.length)});
	}

	/**
	 * A single byte, so byte order does not apply.
	 */
	public byte getByte(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		Object target = this.base;
		long position = this.address;
		position += (((long)offset));
		return NativeBuffer.unsafe.getByte(target, position);
	}

	public ByteBuffer toByteBuffer(Object[] args) {
		Integer offsetValue = (Integer)args[0];
		int offset = offsetValue.intValue();
		Integer lengthValue = (Integer)args[1];
		int length = lengthValue.intValue();
		// A heap instance is wrapped directly. The array index is address minus baseOffset plus
		// offset, so an address of baseOffset + 4 with offset 2 gives index 6.
		if(this.isHeap(new Object[0])) {
			return ByteBuffer.wrap(((byte[])this.base), ((int)(this.address - (((long)NativeBuffer.baseOffset)) + (((long)offset)))), length);
		}

		if(!NativeBuffer.assertionsDisabled && NativeBuffer.fallback) {
			throw new AssertionError();
		}

		// Native memory is exposed through the factory from its address, the requested range and
		// the stored buffer.
		return NativeBufferFactory.allocate(new Object[]{Long.valueOf(this.address), offsetValue, lengthValue, this.buffer});
	}

	/**
	 * A raw array has no address of its own here, so the source position is baseOffset +
	 * sourceOffset, relative to the array object.
	 */
	public void putBytes(Object[] args) {
		int offset = ((Integer)args[0]).intValue();
		byte[] source = (byte[])args[1];
		int sourceOffset = ((Integer)args[2]).intValue();
		int count = ((Integer)args[3]).intValue();
		Object sourceBase = source;
		long sourcePosition = (((long)(NativeBuffer.baseOffset + sourceOffset)));
		Object targetBase = this.base;
		long targetPosition = this.address;
		targetPosition += (((long)offset));
		NativeBuffer.unsafe.copyMemory(sourceBase, sourcePosition, targetBase, targetPosition, (((long)count)));
	}

	public void putBuffer(Object[] args) {
		int index = 0;
		int offset = ((Integer)args[0]).intValue();
		ByteBuffer source = (ByteBuffer)args[1];
		int count = ((Integer)args[2]).intValue();
		boolean flag = SingleSource.verbose;
		boolean skipAssertions = NativeBuffer.assertionsDisabled;
		if(!skipAssertions && count > source.remaining()) {
			throw new AssertionError();
		}

		if(!skipAssertions && NativeBuffer.fallback) {
			throw new AssertionError();
		}

		done:
		{
			// A direct buffer is copied by raw address: the factory gives its base address, and
			// the position is added to it. copyMemory leaves the buffer's position untouched, so
			// it is advanced by hand. The cast to Buffer keeps position(int) binary-compatible
			// with Java 8, where ByteBuffer does not override it.
			if(source.isDirect()) {
				NativeBuffer.unsafe.copyMemory(null, NativeBufferFactory.readAddress(new Object[]{source}) + source.position(), this.base, this.address + offset, count);
				((Buffer)source).position(source.position() + count);
				if(!flag) {
					break done;
				}
			}

			// For an array-backed buffer, the source offset is baseOffset + arrayOffset +
			// position; with arrayOffset 4 and position 2, copying starts 6 bytes past element 0.
			if(source.hasArray()) {
				byte[] array = source.array();
				NativeBuffer.unsafe.copyMemory(array, NativeBuffer.baseOffset + source.arrayOffset() + source.position(), this.base, this.address + offset, count);
				((Buffer)source).position(source.position() + count);
				if(!flag) {
					break done;
				}
			}

			// For a heap target, a bulk get copies into the backing array and advances the source
			// position itself.
			if(this.isHeap(new Object[0])) {
				source.get(((byte[])this.base), offset, count);
				if(!flag) {
					break done;
				}
			}

			// Last resort for native targets: each byte is read with get() and stored with
			// putByte.
			while(index < count) {
				NativeBuffer.unsafe.putByte(this.base, this.address + offset + index, source.get());
				index++;
				if(flag) {
					break;
				}
			}
		}

		if(ChannelWriter.counter != 0) {
			SingleSource.verbose = !flag;
		}
	}

	/**
	 * The cast to T is erased, so any Throwable, checked or not, is thrown without being declared.
	 * The RuntimeException return type lets callers write throw rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
