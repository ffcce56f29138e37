/*
 * Holds mutable settings that control how a Decoder reads input: whether partial and overflowing
 * input is allowed, what to do with malformed and unmappable characters, a maximum length and two
 * buffer sizes. The getters ignore their argument array and return the public fields as they are.
 * createDecoder wraps the BufferChannel passed in args[0], and createDecoderForBytes sends a byte
 * array through a SingleSource into it. copy and clone build a field-by-field copy through the
 * copying constructor, and equals and hashCode use the same seven fields.
 */
package app.net;

import java.nio.charset.CodingErrorAction;

/**
 * Contains various options to control the behaviour of the {@link Decoder}s
 * created from them.
 */
public class CodecOptions implements Cloneable
{
    public boolean                allowPartial  = true;
    public boolean                allowOverflow = true;
    public CodingErrorAction      malformedAction;
    /**
     * The chained assignment also sets malformedAction, so a new instance starts with REPLACE for
     * both malformed and unmappable input.
     */
    public CodingErrorAction      unmappableAction        = malformedAction = CodingErrorAction.REPLACE;
    public int                    maxLength               = Integer.MAX_VALUE;
    public int                    bufferSize              = 8192;
    public int                    maxBufferSize           = 8192;

	public CodecOptions()
	{
	}

	public int getMaxLength(Object[] args)
	{
		return maxLength;
	}

	public CodingErrorAction getUnmappableAction(Object[] args)
	{
		return unmappableAction;
	}

	public CodecOptions copy(Object[] args)
	{
		return new CodecOptions(this);
	}

	public boolean isPartial(Object[] args)
	{
		return allowPartial;
	}

	/**
	 * The caller must put a BufferChannel at args[0]; any other type fails with a
	 * ClassCastException, and this options object itself is handed to the decoder.
	 */
	public Decoder createDecoder(Object[] args)
	{
		BufferChannel input = (BufferChannel) args[0];
		return new Decoder( input, this );
	}

	public Decoder createDecoderForBytes(Object[] args)
	{
		byte[] bytes = (byte[]) args[0];
		// Wraps the bytes in a SingleSource so byte arrays reuse the same decoder construction
		// path as channels.
		return createDecoder(new Object[] { new SingleSource(bytes) });
	}

	public int getMaxBufferSize( Object[] args )
	{
		return maxBufferSize;
	}

	public boolean isOverflowAllowed( Object[] args )
	{
		return allowOverflow;
	}

	public CodingErrorAction getMalformedAction( Object[] args )
	{
		return malformedAction;
	}

	/**
	 * Copies every field one by one, so copy and clone return an instance that equals this one but
	 * whose later field changes do not affect it.
	 */
	public CodecOptions( CodecOptions second )
	{
		allowPartial = second.allowPartial;
		allowOverflow = second.allowOverflow;
		malformedAction = second.malformedAction;
		unmappableAction = second.unmappableAction;
		maxLength = second.maxLength;
		bufferSize = second.bufferSize;
		maxBufferSize = second.maxBufferSize;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy(new Object[0]);
	}

	@Override
	public boolean equals( Object other )
	{
		boolean result = false;
		if (!(other instanceof CodecOptions))
			return result;
		else
		{
			CodecOptions codecoptions = (CodecOptions)other;
			// Actions are compared with != on the reference, which matches the enum-like
			// CodingErrorAction constants such as REPLACE.
			if (allowPartial != codecoptions.allowPartial)
				return result;
			else if (allowOverflow != codecoptions.allowOverflow)
				return result;
			else if (malformedAction != codecoptions.malformedAction)
				return result;
			else if (unmappableAction != codecoptions.unmappableAction)
				return result;
			else if (maxLength != codecoptions.maxLength)
				return result;
			else if (maxBufferSize != codecoptions.maxBufferSize)
				return result;
			else if (bufferSize != codecoptions.bufferSize)
				return result;
			else
				return true;
		}
	}

	@Override
	public int hashCode()
	{
		int mode = RuntimeFlags.mode;

		int i = allowPartial ? 1 : 0;
		int j = allowOverflow ? 1 : 0;

		int k = 31 * (31 * i + (j));
		int actionHash;
		boolean hasAction = false;
		if (malformedAction != null)
			hasAction = true;

		actionHash = hasAction ? malformedAction.hashCode() : 0;
		int l = 31 * (k + (actionHash));
		hasAction = false;
		if (unmappableAction != null)
			hasAction = true;

		actionHash = hasAction ? unmappableAction.hashCode() : 0;
		int length = maxLength;
		int size = bufferSize;
		int maxSize = maxBufferSize;

		// Folds the fields with the usual multiplier of 31; a null action counts as 0, so two
		// instances that are equal under equals also hash alike.
		int result = 31 * (31 * (31 * (l + actionHash) + length) + size) + maxSize;
		// Only bumps a shared counter when RuntimeFlags.mode is nonzero, and never changes the
		// returned hash.
		if (mode != 0)
			FrameStream.counter++;
		return result;
	}
}
