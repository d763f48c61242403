// Stand-in for the marker interface that app.data's IntArrayList implements (a copy of protobuf
// internals under the app's own package): no members are called.
package app.data;

public interface ListReadable {
}
