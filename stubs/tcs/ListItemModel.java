/* Stand-in (stubs/) for the host phone app's list library: a list item as adapters and click listeners see it. */
package tcs;

public interface ListItemModel extends aow {
}
