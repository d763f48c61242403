// Stand-in for the byte sink that app.data's ByteBufferString writes to (a copy of protobuf internals
// under the app's own package): the one member it calls.
package app.data;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class ByteOutput {
    /** Consumes the buffer's remaining bytes. */
    public abstract void write(ByteBuffer value) throws IOException;
}
