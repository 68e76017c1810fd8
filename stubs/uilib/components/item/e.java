/* Stand-in (stubs/) for the host phone app's widget library: short name of UpdatableItemView. */
package uilib.components.item;

public interface e<T> extends UpdatableItemView<T> {
}
