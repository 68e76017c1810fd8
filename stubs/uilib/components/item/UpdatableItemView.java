/* Stand-in (stubs/) for the host phone app's widget library: a row view that shows the item bound to it. */
package uilib.components.item;

public interface UpdatableItemView<T> extends ItemView<T> {
    void updateView(T item);
}
