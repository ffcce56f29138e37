/*
 * Declares one callback that builds a PeerInfo from an untyped argument array.
 */
package app.net;

public interface Job {
    PeerInfo produce(Object[] args);
}
