/*
 * Handler that takes one argument array and may throw IOException.
 */
package app.net;

import java.io.IOException;

public interface PacketHandler2
{
	void handlePacket(Object[] args) throws IOException;
}
