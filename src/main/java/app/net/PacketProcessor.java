/*
 * A processing contract whose single method takes its inputs as an object array.
 */
package app.net;

public interface PacketProcessor
{
    void process(Object[] args);
}
