/*
 * Presents the readable bytes of a ByteBuffer as a ByteString. The constructor slices the buffer,
 * so index 0 is the first readable byte and the size is the slice's remaining count. Reads use
 * absolute indices and never move the slice's position. Conversions to String, coded streams and
 * read-only views all go through that slice. substring builds a new instance over a narrower view
 * of the same content, obtained from sliceRange.
 */
package app.data;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A {@link ByteString} backed by a {@link ByteBuffer}.
 */
public final class ByteBufferString extends ByteString.ByteWriter {
    public final ByteBuffer buffer;

    /**
     * Creates an instance backed by the given {@link ByteBuffer}. The buffer
     * is not used directly, but sliced so that later changes to its position
     * will not be reflected in this string.
     *
     * @param buffer a buffer to wrap.
     */
    public ByteBufferString(ByteBuffer buffer) {
        Internal.checkNotNull(buffer, "buffer");
        // slice() shares content but starts at position 0 with a limit equal to the argument's
        // remaining bytes, so later position changes on the argument are not seen here. It also
        // resets the byte order, which is then set to native order.
        this.buffer = buffer.slice().order(ByteOrder.nativeOrder());
    }

    // =================================================================
    // ByteString Methods

    /**
     * {@inheritDoc}
     *
     * @throws ArrayIndexOutOfBoundsException {@inheritDoc}
     */
    @Override
    public byte byteAt(int index) {
        // ByteBuffer.get(int) signals a bad index with IndexOutOfBoundsException, which is
        // rethrown as ArrayIndexOutOfBoundsException to match the declared contract. The first
        // catch passes an existing ArrayIndexOutOfBoundsException through unchanged, since it is a
        // subclass and would otherwise be wrapped again.
        try {
            return buffer.get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(e.getMessage());
        }
    }

    @Override
    public byte rawByteAt(int index) {
        return byteAt(index);
    }

    @Override
    public int size() {
        return buffer.remaining();
    }

    @Override
    public String toString(Charset charset) {
        final byte[] bytes;
        final int offset;
        final int length;
        // A heap buffer's backing array is decoded in place at arrayOffset plus position; for
        // example, a slice starting at array index 4 gives offset 4. Buffers without an accessible
        // array are copied first.
        if (buffer.hasArray()) {
            bytes = buffer.array();
            offset = buffer.arrayOffset() + buffer.position();
            length = buffer.remaining();
        } else {
            bytes = toByteArray();
            offset = 0;
            length = bytes.length;
        }
        return new String(bytes, offset, length, charset);
    }

    @Override
    public boolean isValidUtf8() {
        return Utf8.isValidUtf8(buffer);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ByteString)) {
            return false;
        }

        ByteString otherString = (ByteString) other;
        if (size() != otherString.size()) {
            return false;
        }
        if (size() == 0) {
            return true;
        }

        if (other instanceof ByteBufferString) {
            return buffer.equals(((ByteBufferString) other).buffer);
        }
        return buffer.equals(otherString.asReadOnlyByteBuffer());
    }

    @Override
    public int partialHash(int h, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            // Bytes are signed, so 0xFF adds -1. With h = 1 and bytes 2 and 3, the result is
            // (1*31+2)*31+3 = 1026.
            h = h * 31 + buffer.get(i);
        }
        return h;
    }

    @Override
    public CodedInputStream newCodedInput() {
        return CodedInputStream.newInstance(buffer, /*bufferIsImmutable=*/ true);
    }

    @Override
    public ByteBuffer asReadOnlyByteBuffer() {
        return buffer.asReadOnlyBuffer();
    }

    @Override
    public void writeToInternal(ByteOutput out) throws IOException {
        // A fresh slice lets the output consume the bytes without moving this buffer's position.
        out.write(buffer.slice());
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        try {
            ByteBuffer slice = sliceRange(beginIndex, endIndex);
            return new ByteBufferString(slice);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(e.getMessage());
        }
    }

    @Override
    public void copyToInternal(
        byte[] target, int sourceOffset, int targetOffset, int numberToCopy) {
        // Copying through a slice keeps the shared buffer's position untouched. The cast to Buffer
        // selects the base position method, which older runtimes also provide.
        ByteBuffer slice = buffer.slice();
        ((Buffer) slice).position(sourceOffset);
        slice.get(target, targetOffset, numberToCopy);
    }

    /**
     * Provides a view of the internal {@link ByteBuffer} over the specified bounds. No defensive
     * copy is performed.
     */
    public final ByteBuffer sliceRange(int beginIndex, int endIndex) {
        // For an instance of size 10, sliceRange(2, 5) yields a view with position 2 and limit 5,
        // so 3 bytes remain. The view shares content with this buffer.
        if (beginIndex < buffer.position() || endIndex > buffer.limit() || beginIndex > endIndex) {
            throw new IllegalArgumentException(
                    String.format("Invalid indices [%d, %d]", beginIndex, endIndex));
        }
        final ByteBuffer slice = buffer.slice();
        ((Buffer) slice).position(beginIndex - buffer.position());
        ((Buffer) slice).limit(endIndex - buffer.position());
        return slice;
    }
}
