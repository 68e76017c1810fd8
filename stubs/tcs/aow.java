/* Stand-in (stubs/) for the host phone app's list library: root type of list items (short name). */
package tcs;

public interface aow {
}
