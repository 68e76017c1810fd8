/* Stand-in (stubs/) for the host phone app's widget library: short name of IconItemView. */
package uilib.components.item;

public interface f<T> extends IconItemView<T> {
}
