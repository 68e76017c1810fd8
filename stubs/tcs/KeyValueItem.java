/* Stand-in (stubs/) for the host phone app's list library: a row showing an optional icon, a key and a value. */
package tcs;

import android.graphics.drawable.Drawable;

public class KeyValueItem extends ListItem {

    private final Drawable icon;
    private final String key;
    private final String value;

    public KeyValueItem(Drawable icon, String key, String value) {
        super((short) 0);
        this.icon = icon;
        this.key = key;
        this.value = value;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
