// Stand-in for the byte-string base class that app.data's ByteBufferString extends (a copy of protobuf
// internals under the app's own package; protobuf's own ByteString keeps these members package-private):
// only the members that ByteBufferString overrides or calls.
package app.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class ByteString {
    public abstract byte byteAt(int index);

    public abstract byte rawByteAt(int index);

    public abstract int size();

    public abstract String toString(Charset charset);

    public abstract boolean isValidUtf8();

    public abstract int partialHash(int h, int offset, int length);

    public abstract CodedInputStream newCodedInput();

    public abstract ByteBuffer asReadOnlyByteBuffer();

    public abstract void writeToInternal(ByteOutput out) throws IOException;

    public abstract ByteString substring(int beginIndex, int endIndex);

    public abstract void copyToInternal(byte[] target, int sourceOffset, int targetOffset, int numberToCopy);

    public final byte[] toByteArray() {
        byte[] bytes = new byte[size()];
        copyToInternal(bytes, 0, 0, bytes.length);
        return bytes;
    }

    @Override
    public int hashCode() {
        return partialHash(size(), 0, size());
    }

    /** A string that holds its own bytes. */
    public abstract static class ByteWriter extends ByteString {
    }
}
