/* Stand-in (stubs/) for the host phone app's widget library: a row view with an icon the adapter loads the item's image into. */
package uilib.components.item;

import android.widget.ImageView;

public interface IconItemView<T> {
    ImageView getIconView();
}
