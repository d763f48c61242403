// Stand-in for the list base class that app.data's IntArrayList extends (a copy of protobuf internals
// under the app's own package): a list that can be frozen.
package app.data;

import java.util.AbstractList;

public abstract class AbstractProtobufList<E> extends AbstractList<E> {
    private boolean isMutable = true;

    public final void makeImmutable() {
        isMutable = false;
    }

    protected final void ensureIsMutable() {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
    }
}
