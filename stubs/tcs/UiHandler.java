/* Stand-in (stubs/) for the host phone app's page library: the main-thread Handler under another name. */
package tcs;

public class UiHandler extends BaseHandler {
}
