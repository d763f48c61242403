package app.graph;

/**
 * Presents an integer key id with an associated human-readable label for the key id.
 *
 * <p>For instance, the node with 'key id' 2 might be 'name'.
 */
public class NamedKey {
  public final long keyId;
  public final String keyName;

  public NamedKey(long keyId, String keyName) {
    this.keyId = keyId;
    this.keyName = keyName;
  }

  /**
   * @return the actual integer id for this key
   */
  public long getKeyId() {
    return keyId;
  }

  /**
   * @return the human-readable label for this key
   */
  public String getKeyName() {
    return keyName;
  }

  @Override
  public String toString() {
    // For example, key id 2 named "name" gives ("name", 2).
    return "(\"" + keyName + "\", " + keyId + ")";
  }
}
