package app.data;

import java.lang.reflect.Field;

/**
 * Pair of a key field and a value field.
 */
public abstract class FieldPair {
    /**
     * Subclasses supply the reflected key field and value field.
     */
    public abstract Field getKeyField();
    public abstract Field getValueField();
}
