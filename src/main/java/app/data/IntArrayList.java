package app.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * An implementation of {@link Internal.ProtobufList} that wraps an array of int primitives.
 */
public final class IntArrayList extends AbstractProtobufList<Integer>
    implements Internal.ProtobufList, RandomAccess, ListReadable {

  /**
   * One shared empty instance. It is made immutable at class load, so no caller can grow it.
   */
  public static final IntArrayList EMPTY_LIST = new IntArrayList(new int[0], 0);
  static {
    EMPTY_LIST.makeImmutable();
  }

  public static IntArrayList getEmptyList() {
    return EMPTY_LIST;
  }

  /**
   * The backing store for the list.
   */
  public int[] values;

  /**
   * The size of the list distinct from the length of the array. That is, it is the number of
   * elements set in the list.
   */
  public int size;

  /**
   * Constructs a new mutable {@code IntArrayList} with default capacity.
   */
  public IntArrayList() {
    // Default capacity is 10.
    this(new int[10], 0);
  }

  /**
   * Constructs an {@code IntArrayList} backed by the given array, holding {@code size} elements.
   */
  public IntArrayList(int[] other, int size) {
    // The array is adopted without a copy. size must not exceed other.length.
    values = other;
    this.size = size;
  }

  @Override
  public void removeRange(int fromIndex, int toIndex) {
    ensureIsMutable();
    if (toIndex < fromIndex) {
      throw new IndexOutOfBoundsException("toIndex < fromIndex");
    }

    // Shifts the tail left over the removed range. For example, size 5 with range [1, 3) copies 2
    // elements from index 3 to index 1 and leaves size 3.
    System.arraycopy(values, toIndex, values, fromIndex, size - toIndex);
    size -= (toIndex - fromIndex);
    modCount++;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof IntArrayList)) {
      // Other lists are compared element by element by the superclass.
      return super.equals(o);
    }

    IntArrayList other = (IntArrayList) o;
    if (size != other.size) {
      return false;
    }

    final int[] arr = other.values;
    for (int i = 0; i < size; i++) {
      if (values[i] != arr[i]) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    for (int i = 0; i < size; i++) {
      // This is the List.hashCode formula, and Integer's hash is its value, so it matches any
      // equal List. For example, [1, 2] gives 31 * 32 + 2 = 994.
      result = (31 * result) + values[i];
    }
    return result;
  }

  @Override
  public Internal.ProtobufList mutableCopyWithCapacity(int capacity) {
    // The new array must hold every current element.
    if (capacity < size) {
      throw new IllegalArgumentException();
    }
    return new IntArrayList(Arrays.copyOf(values, capacity), size);
  }

  @Override
  public Integer get(int i) {
    return getInt(i);
  }

  public int getInt(int index) {
    ensureIndexInRange(index);
    return values[index];
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public Integer set(int index, Integer element) {
    // Unboxing a null element throws NullPointerException. The same holds in add and insert.
    return setInt(index, element);
  }

  @Override
  public boolean remove(Object o) {
    ensureIsMutable();
    for (int i = 0; i < size; i++) {
      // Boxes values[i], so only an Integer matches and a null o throws. Only the first occurrence
      // is removed.
      if (o.equals(values[i])) {
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        size--;
        modCount++;
        return true;
      }
    }
    return false;
  }

  @Override
  public Integer remove(int index) {
    ensureIsMutable();
    ensureIndexInRange(index);
    int value = values[index];
    // Removing the last element needs no shift.
    if (index < size - 1) {
      System.arraycopy(values, index + 1, values, index, size - index - 1);
    }
    size--;
    modCount++;
    return value;
  }

  @Override
  public void add(int index, Integer element) {
    insertInt(index, element);
  }

  public int setInt(int index, int element) {
    ensureIsMutable();
    ensureIndexInRange(index);
    int previousValue = values[index];
    values[index] = element;
    return previousValue;
  }

  @Override
  public boolean addAll(Collection<? extends Integer> collection) {
    ensureIsMutable();

    Internal.checkNotNull(collection);

    // We specialize when adding another IntArrayList to avoid boxing elements.
    if (!(collection instanceof IntArrayList)) {
      return super.addAll(collection);
    }

    IntArrayList list = (IntArrayList) collection;
    if (list.size == 0) {
      return false;
    }

    // Headroom left before size would overflow int.
    int overflow = Integer.MAX_VALUE - size;
    if (overflow < list.size) {
      // We can't actually represent a list this large.
      throw new OutOfMemoryError();
    }

    int newSize = size + list.size;
    if (newSize > values.length) {
      // Grows to exactly newSize, with no spare capacity.
      values = Arrays.copyOf(values, newSize);
    }

    System.arraycopy(list.values, 0, values, size, list.size);
    size = newSize;
    modCount++;
    return true;
  }

  @Override
  public boolean add(Integer element) {
    appendInt(element);
    return true;
  }

  public void appendInt(int element) {
    ensureIsMutable();
    if (size == values.length) {
      // Resize to 1.5x the size
      int length = ((size * 3) / 2) + 1;
      int[] newArray = new int[length];

      System.arraycopy(values, 0, newArray, 0, size);
      values = newArray;
    }

    values[size++] = element;
  }

  public final void insertInt(int index, int element) {
    ensureIsMutable();
    // index == size is allowed and appends.
    if (index < 0 || index > size) {
      throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
    }

    // With spare room the tail shifts in place. Otherwise the tail is copied straight into its
    // shifted spot in the new array, avoiding a second copy.
    if (size < values.length) {
      // Shift everything over to make room
      System.arraycopy(values, index, values, index + 1, size - index);
    } else {
      // Resize to 1.5x the size
      int length = ((size * 3) / 2) + 1;
      int[] newArray = new int[length];

      // Copy the first part directly
      System.arraycopy(values, 0, newArray, 0, index);

      // Copy the rest shifted over by one to make room
      System.arraycopy(values, index, newArray, index + 1, size - index);
      values = newArray;
    }

    values[index] = element;
    size++;
    modCount++;
  }

  public final void ensureIndexInRange(int index) {
    // Valid indices are 0 through size - 1.
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
    }
  }

  public final String outOfBoundsMessage(int index) {
    return "Index:" + index + ", Size:" + size;
  }
}
