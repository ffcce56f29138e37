package app.net;

public class ChunkWriter
{
  public static boolean verbose;
  /** Ends each header line. */
  public static final String lineBreak = "\r\n";
}
