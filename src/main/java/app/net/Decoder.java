package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Decodes the UTF-8 text of a source as its CodecOptions say. */
public class Decoder
{
  public final BufferChannel input;
  public final CodecOptions options;

  public Decoder(BufferChannel input, CodecOptions options)
  {
    this.input = input;
    this.options = options;
  }

  /** The text, cut to the options' maximum length; malformed input as the options' action says. */
  public String decode(Object[] args) throws IOException
  {
    ByteBuffer bytes = input instanceof SingleSource ? ByteBuffer.wrap(((SingleSource) input).bytes)
        : input.openBuffer(new Object[0]).buffer;
    String text = StandardCharsets.UTF_8.newDecoder()
        .onMalformedInput(options.getMalformedAction(new Object[0]))
        .onUnmappableCharacter(options.getUnmappableAction(new Object[0]))
        .decode(bytes).toString();
    int max = options.getMaxLength(new Object[0]);
    return text.length() > max ? text.substring(0, max) : text;
  }
}
