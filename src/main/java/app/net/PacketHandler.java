/*
 * A callback contract whose single method takes its inputs as an object array.
 */
package app.net;

public interface PacketHandler
{
    void handle(Object[] args);
}
