/*
 * Dispatches an incoming control packet for a FrameConnection by its type: it opens a stream,
 * delivers data, removes a stream, grows a stream's window or handles a ping. The arguments come
 * as an array of type, size, stream id and body, and each packet is first logged at FINE. Stream
 * lookups go through the connection's shared stream map, so a packet for an unknown stream id is
 * dropped without error. Log and error texts come from a message table decoded once at class load,
 * using the same kind of position-keyed XOR as PacketDecoder but with different keys.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.logging.Level;

public class RequestHandler implements PacketHandler2
{
	public final FrameConnection session;

	public RequestHandler(FrameConnection arg)
	{
		session = arg;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handlePacket(Object[] args) throws IOException
	{
		int packetType = ((Integer)args[0]);
		int packetSize = ((Integer)args[1]);
		int streamId = ((Integer)args[2]);
		ByteBuffer body = (ByteBuffer) args[3];
		int mode = FrameConnection.mode;

		FrameConnection.logger.log( Level.FINE, messages[0], new Object[]{ (short)packetType, streamId, packetSize } );

		FrameStream existing;
		// Each case continues into the next one unless mode is zero.
		switch( packetType )
		{
			case 0:
				// The new stream starts with the configured initial window and is put in the map
				// before it is queued, so later packets for this id can find it.
				final FrameStream stream =
						new FrameStream( streamId, session, session.config.initialWindowSize );
				final Map streams = FrameConnection.getStreams( new Object[]{ session } );
				streams.put( streamId, stream );
				FrameConnection.queueIncomingStreamFor( new Object[]{ session, stream } );

				if( mode == 0 )
					return;
			case 2:
				if( (existing = (FrameStream)FrameConnection.getStreams(new Object[] { session }).get(streamId)) == null )
					return;
				existing.onWrite( new Object[] { body } );

				if( mode == 0 )
					return;
			case 1:
				// The body starts with a 16-bit code, which is widened to int for
				// removeStreamById.
				short code = body.getShort();
				session.removeStreamById(new Object[] { streamId, ((int) code) });

				if( mode == 0 )
					return;
			case 3:
				if( (existing = (FrameStream)FrameConnection.getStreams(new Object[] { session }).get(streamId)) == null )
					return;
				// The window increment is the first 32-bit value of the body.
				existing.addWindow(new Object[] { body.getInt() });

				if( mode == 0 )
					return;
			case 4:
				if( body == null )
					throw new ProtocolException( messages[2], 0 );

				// A first byte of 0 is answered with sendPing on the same stream id and ends
				// handling when mode is zero; otherwise, or for any other byte, the
				// outstanding-ping flag is cleared.
				if( body.get() == 0 )
				{
					FrameConnection.logger.log(Level.FINE, messages[3], streamId);
					session.sendPing( new Object[]{ streamId, true } );

					if( mode == 0 )
						return;
				}

				FrameConnection.logger.log(Level.FINE, messages[1], streamId);
				FrameConnection.setPingOutstanding( new Object[]{ session, false } );
				break;
			// Unknown packet types are ignored.
			default:
				return;
		}
	}

	// XORs every character with a key chosen by its position.
	public static String unscramble( char[] arg )
	{
		// The same in-place transform as in PacketDecoder, with its own seven-key cycle; the array
		// passed in is overwritten.
		for( int length = arg.length, i = 0; length > i; i++ ){
			char value = arg[ i ];

			int code;

			switch( i % 7 )
			{
				case 0:
					code = 0x18;
					break;
				case 1:
					code = 0x4a;
					break;
				case 2:
					code = 0x51;
					break;
				case 3:
					code = 0x46;
					break;
				case 4:
					code = 0x2c;
					break;
				case 5:
					code = 0x21;
					break;
				default:
					code = 0x37;
			}

			arg[ i ] = (char)( value ^ code );
		}

		return StringUtil.toInternedString(arg);
	}

	public static char[] toChars( String subject )
	{
		char[] a = subject.toCharArray();
		if( a.length < 2 )
			a[0] = (char)( a[0] ^ 0x37 );
		return a;
	}
	/**
	 * Four entries, read by index in handlePacket for the log texts and the ping error.
	 */
	public static final String[] messages;

	// Decodes the message table.
	static
	{
		String[] decoded = new String[4];
		String s = "";
		int i = -1;
		int u = 67;
		char l = ')';
		int index = 0;
		outer:
		while (true)
		{
			i++;
			String j = s.substring( i, i + l );
			boolean first = true;
			while (true)
			{
				String text = unscramble(toChars(j));
				if (first)
				{
					decoded[index++] = text;
					i += l;
					if (i < u)
					{
						l = s.charAt(i);
						break;
					} else
					{
						s = "";
						u = 56;
						l = '!';
						i = -1;
					}
				}
				else
				{
					decoded[index++] = text;
					i += l;
					if (i >= u)
					{
						messages = decoded;
						break outer;
					}
					l = s.charAt(i);
				}
				i++;
				j = s.substring( i, i + l );
				first = false;
			}
		}
	}
}
