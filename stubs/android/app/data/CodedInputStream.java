// Stand-in for the input stream that app.data's ByteBufferString opens over its bytes (a copy of
// protobuf internals under the app's own package): only the factory that it calls.
package app.data;

import java.nio.ByteBuffer;

public final class CodedInputStream {
    private final ByteBuffer buffer;

    private CodedInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /** Reads from the buffer itself when it is immutable, else from a copy of its remaining bytes. */
    public static CodedInputStream newInstance(ByteBuffer buffer, boolean bufferIsImmutable) {
        if (bufferIsImmutable) {
            return new CodedInputStream(buffer.slice());
        }
        ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
        copy.put(buffer.duplicate()).flip();
        return new CodedInputStream(copy);
    }
}
