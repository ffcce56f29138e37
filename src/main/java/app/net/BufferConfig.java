/*
 * Holds four public buffer settings (minimum size, maximum size, size limit and whether direct
 * buffers are used), defaulting to 512, 8192, 8192 and true, and supports copying and value
 * comparison over those four fields.
 */
package app.net;

/** Configuration for buffer handling */
public class BufferConfig implements Cloneable {
  public int minBufferSize = 512;
  public int maxBufferSize = 8*1024;
  public int bufferSizeLimit = 8*1024;
  public boolean useDirectBuffers = true;

  public BufferConfig() {
  }

  /**
   * Ignores its argument array and returns a field-by-field copy through the copy constructor;
   * clone delegates here, so Object.clone is never used.
   */
  public BufferConfig copy(Object[] args) {
    return new BufferConfig(this);
  }

  public BufferConfig(BufferConfig buffer) {
    this.minBufferSize = buffer.minBufferSize;
    this.maxBufferSize = buffer.maxBufferSize;
    this.bufferSizeLimit = buffer.bufferSizeLimit;
    this.useDirectBuffers = buffer.useDirectBuffers;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy(new Object[0]);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof BufferConfig)) {
      return false;
    }
    BufferConfig config = (BufferConfig) other;
    return this.minBufferSize == config.minBufferSize
        && this.maxBufferSize == config.maxBufferSize
        && this.bufferSizeLimit == config.bufferSizeLimit
        && this.useDirectBuffers == config.useDirectBuffers;
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31 in the same order equals compares them, so equal configs
    // always hash equally.
    return ((this.minBufferSize * 31 + this.maxBufferSize) * 31
        + this.bufferSizeLimit) * 31 + (this.useDirectBuffers ? 1 : 0);
  }
}
