/*
 * Parses one framed packet from a ByteBuffer: a 4-byte length, then an unsigned type byte and an
 * unsigned flags byte, then a payload of that length. The payload is exposed as a duplicate whose
 * limit ends at the frame, and the source buffer is moved past it, so the next call starts at the
 * following frame. The type decides which object is built from the payload: a parameter set, a
 * data frame, a settings map, a prioritized payload, an int pair or an options record. An unknown
 * type or a missing required payload raises an exception whose text comes from the decoded message
 * table.
 */
package app.net;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PacketDecoder {
	public static ByteProvider decodePacket(Object[] args) throws IOException {
		ByteBuffer buffer = (ByteBuffer) args[0];

		int length = buffer.getInt();
		// Masking with 0xff reads the byte as unsigned, so type and flags range from 0 to 255.
		short type = (short) (buffer.get() & 0xff);
		short flags = (short) (buffer.get() & 0xff);
		boolean guard = Settings2.flag;

		if (length > buffer.capacity()) {
			throw new BufferOverflowException();
		}

		// Example: a length of 10 with only 6 bytes left after the header throws here, before any
		// view is made.
		if (buffer.remaining() < length) {
			throw new BufferUnderflowException();
		}

		ByteBuffer frameData;
		if (length > 0) {
			frameData = buffer.duplicate();

			// The duplicate shares content but has its own position and limit; with position 6 and
			// length 10 it covers bytes 6 to 15, and the source moves on to 16.
			int startPosition = frameData.position();
			frameData.limit(startPosition + length);
			buffer.position(frameData.position() + length);
		} else {
			frameData = null;
		}

		switch (type) {
		case 1: {
			FlagSet parameters = new FlagSet(0);
			if (frameData == null) {
				throw new IOException(messages[3]);
			}

			// Each entry is an id byte followed by a signed 16-bit length.
			while (frameData.remaining() > 0) {
				byte id = frameData.get();
				short entryLength = frameData.getShort();

				if (guard) {
					return parameters;
				}

				switch (id) {
				case 1: {
					// A negative length or one beyond the remaining bytes is rejected before the
					// name array is allocated.
					if (entryLength < 0 || entryLength > frameData.remaining()) {
						throw new BufferUnderflowException();
					}
					byte[] nameBytes = new byte[entryLength];
					frameData.get(nameBytes);
					parameters.name = new String(nameBytes);

					if (!guard) {
						break;
					}

					FrameStream.counter++;
				}
				// falls through
				case 0: {
					// The single value byte sets enabled when it is 0 and visible when it is 1;
					// any other value leaves both false.
					byte value = frameData.get();
					parameters.enabled = value == 0;
					parameters.visible = value == 1;

					if (guard) {
						frameData.position(frameData.position() + entryLength);
					}
					break;
				}

				// Entries with unknown ids are skipped by their declared length, after the same
				// bounds check that names get.
				default: {
					// skip entries of unknown kind
					if (entryLength < 0 || entryLength > frameData.remaining()) {
						throw new BufferUnderflowException();
					}
					frameData.position(frameData.position() + entryLength);
				}
				}

				if (guard) {
					break;
				}
			}

			parameters.flags = flags;
			return parameters;
		}

		case 2: {
			if (frameData == null) {
				throw new TransportException(messages[0], 0);
			}

			ByteBufferFrame frame = new ByteBufferFrame(frameData, (byte) flags);

			return frame;
		}

		case 4: {
			if (frameData == null) {
				throw new TransportException(messages[2], 0);
			}

			// Each settings entry takes six bytes, a 16-bit key and a 32-bit value; a repeated key
			// replaces the earlier value in the map.
			HashMap parameters = new HashMap<>();
			while (frameData.remaining() > 0) {
				short param = frameData.getShort();
				int code = frameData.getInt();

				parameters.put(param, code);

				if (guard) {
					break;
				}
			}

			Settings2 decoded = new Settings2(parameters);
			return decoded;
		}

		case 6: {
			// Bit 0 of the flags selects optional padding.
			boolean optionalPadding = (flags & 1) != 0;
			PrioritizedPayload preface = new PrioritizedPayload(optionalPadding, frameData);

			return preface;
		}

		case 7: {
			if (frameData == null) {
				break;
			}
			// Reads a 16-bit stream id and then a 32-bit error code from the start of the payload.
			short lastStreamId = frameData.getShort();
			int errorCode = frameData.getInt();
			IntPair goaway = new IntPair(lastStreamId, errorCode);

			return goaway;
		}

		case 8: {
			boolean enabled;
			boolean verbose;
			int nameLength;
			byte[] name;
			Options frame;

			if (frameData == null) {
				break;
			}
			frame = new Options(0);

			// Any byte other than 1 counts as false, for both this flag and the next.
			if (frameData.get() != 1) {
				enabled = false;
			} else {
				enabled = true;
			}

			frame.enabled = enabled;

			if (frameData.get() != 1) {
				verbose = false;
			} else {
				verbose = true;
			}

			frame.verbose = verbose;

			// The two shorts are masked so they read as unsigned, which lets the name length run
			// from 0 to 65535.
			nameLength = 0xffff & frameData.getShort();
			frame.width = 0xffff & frameData.getShort();

			frame.limit = (int) (0xffffffffL & frameData.getInt());

			// The name follows the fixed 8-byte header; if fewer bytes remain than nameLength, get
			// throws BufferUnderflowException.
			name = new byte[nameLength];
			frameData.get(name);

			frame.name = new String(name);

			return frame;
		}
		}

		String message = messages[1];
		throw new TransportException(message, 0);
	}

	// XORs every character with a key chosen by its position.
	public static String unscramble( char[] arg )
	{
		// Works in place, so the array passed in is overwritten; the key cycle repeats every seven
		// characters and the result is interned.
		for( int length = arg.length, i = 0; length > i; i++ ){
			char value = arg[ i ];

			int code;

			switch( i % 7 )
			{
				case 0:
					code = 0x6e;
					break;
				case 1:
					code = 0x6c;
					break;
				case 2:
					code = 0x47;
					break;
				case 3:
					code = 0x46;
					break;
				case 4:
					code = 0x26;
					break;
				case 5:
					code = 0x23;
					break;
				default:
					code = 0x3d;
			}

			arg[ i ] = (char)( value ^ code );
		}

		return StringUtil.toInternedString(arg);
	}

	/**
	 * Only a one-character string gets an extra XOR on that character; longer strings come back as
	 * their plain char arrays.
	 */
	public static char[] toChars( String subject )
	{
		char[] a = subject.toCharArray();
		if( a.length < 2 )
			a[0] = (char)( a[0] ^ 0x3d );
		return a;
	}
	/**
	 * Four entries, filled once at class load and read by index in decodePacket.
	 */
	public static final String[] messages;

	// Decodes the message table.
	static
	{
		String[] decoded = new String[4];
		String s1 = "";
		int t = 64;
		int i = -1;
		char c = '*';
		int j = 0;
		outer:
		while (true)
		{
			i++;
			String s = s1.substring(i, i + c);
			boolean flag = true;
			while (true)
			{
				String p = unscramble(toChars(s));
				if (flag)
				{
					decoded[j++] = p;
					i += c;
					if (i < t)
					{
						c = s1.charAt(i);
						break;
					}

					// Once the first source runs out, the loop switches to a second source with
					// its own end and first length, and it publishes messages when that one runs
					// out as well.
					s1 = "";
					t = 60;

					c = '.';
					i = -1;
				}
				else
				{
					decoded[j++] = p;
					i += c;
					if (i >= t)
					{
						messages = decoded;
						break outer;
					}

					c = s1.charAt(i);
				}
				i++;
				s = s1.substring(i, i + c);
				flag = false;
			}
		}
	}
}
