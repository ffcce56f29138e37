/*
 * Single-method contract that derives a tag byte from an argument array.
 */
package app.net;

public interface ByteProvider {
    byte getTag(Object[] args);
}
