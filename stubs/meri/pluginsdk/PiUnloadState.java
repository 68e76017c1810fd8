/* Stand-in (stubs/) for the host phone app's plug-in SDK: a plug-in's answer to whether it may be unloaded. */
package meri.pluginsdk;

public class PiUnloadState {
    public final int state;

    public PiUnloadState(int state) {
        this.state = state;
    }
}
