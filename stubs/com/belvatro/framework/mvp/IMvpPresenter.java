/* Stand-in (stubs/) for the host phone app's plug-in framework: a page's presenter. */
package com.belvatro.framework.mvp;

public interface IMvpPresenter {
}
