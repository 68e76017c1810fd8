/* Stand-in (stubs/) for the host phone app's list library: another name for ListExtension. */
package uilib.components.list;

public abstract class ListViewExtension extends ListExtension {
}
