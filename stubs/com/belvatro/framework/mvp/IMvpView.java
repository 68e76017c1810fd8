/* Stand-in (stubs/) for the host phone app's plug-in framework: the view side of a page's presenter. */
package com.belvatro.framework.mvp;

public interface IMvpView {
}
