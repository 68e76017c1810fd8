/* Stand-in (stubs/) for the host phone app's widget library: another name for IconItemView. */
package uilib.components.item;

public interface ItemLayout<T> extends IconItemView<T> {
}
