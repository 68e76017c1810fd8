/* Stand-in (stubs/) for the host phone app's page library: holder of a tab page's layout. */
package tcs;

public interface LayoutHolder {
}
