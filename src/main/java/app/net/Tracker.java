package app.net;

/** Names of the tracking broadcast and its extras; resume restarts a paused tracker. */
public class Tracker
{
  public static final String actionTrack = "app.net.action.TRACK";
  public static final String extraConfig = "config";
  public static final String extraFlush = "flush";

  public boolean paused;

  public static void resume(Object[] args)
  {
    ((Tracker) args[0]).paused = false;
  }
}
