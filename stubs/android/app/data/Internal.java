// Stand-in for the helpers that app.data's IntArrayList and ByteBufferString call (a copy of protobuf
// internals under the app's own package): the null checks and the list type.
package app.data;

public final class Internal {
    private Internal() {
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /** A list that can hand out a mutable copy of itself with room for more elements. */
    public interface ProtobufList {
        ProtobufList mutableCopyWithCapacity(int capacity);
    }
}
