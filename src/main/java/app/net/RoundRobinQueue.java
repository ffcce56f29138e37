/*
 * Rotating source of PeerInfo entries, built as a copy of the given list.
 */
package app.net;

import java.util.LinkedList;
import java.util.List;

public class RoundRobinQueue implements app.net.Job
{
  public java.util.LinkedList queue;

  // Takes the head and puts it back at the tail.
  @Override
  public app.net.PeerInfo produce (Object[] args)
  {
    // With [A, B, C] this returns A and leaves [B, C, A]; on an empty queue poll gives null,
    // nothing is re-added and null is returned.
    app.net.PeerInfo info = (app.net.PeerInfo) queue.poll();
    if (info != null)
      queue.add(info);
    return info;
  }

  public int size (Object[] args)
  {
    return queue.size();
  }

  public List snapshot (Object[] args)
  {
    // Returns the live queue, not a copy, so changes through it alter the rotation.
    return queue;
  }

  public RoundRobinQueue (List peers)
  {
    queue = new LinkedList<app.net.PeerInfo>(peers);

  }
}
