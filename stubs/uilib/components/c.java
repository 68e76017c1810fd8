/* Stand-in (stubs/) for the host phone app's widget library: short name of ActionDialog. */
package uilib.components;

import android.content.Context;
import android.view.View;

public class c extends ActionDialog {

    public c(Context context) {
        super(context);
    }

    public void a(CharSequence text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void b(CharSequence text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void qe(int gravity) {
        setNegativeButtonGravity(gravity);
    }

    public void qf(int gravity) {
        setPositiveButtonGravity(gravity);
    }
}
