/* Stand-in (stubs/) for the mars.tvcontroler TV SDK: TVProjection's callback. */
package mars.tvcontroler.Native;

import android.os.Bundle;

public interface ITVProjectionCallback {
    void canPlayRemoteMediaResult(String ip, boolean canPlay, int code);

    void remoteMediaCmdResult(Bundle result);
}
