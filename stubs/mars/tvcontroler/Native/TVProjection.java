/* Stand-in (stubs/) for the mars.tvcontroler TV SDK's projection (a device): prints every media
   command sent ("TV <ip> <- media ...") and answers as a TV playing it would, on the main looper:
   3020 started, 3021 position each second, 3022 paused, 3023 stopped, 3024 ended, 3666 failed
   (address not a TV of -Dctdpad.tvs). Media length: -Dctdpad.tv.mediaMs (default 60000). */
package mars.tvcontroler.Native;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TVProjection {
    private static TVProjection instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final int total = Integer.getInteger("ctdpad.tv.mediaMs", 60000);
    private ITVProjectionCallback callback;
    private String ip;
    private String path;
    private int type = -1;
    private int pos;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        public void run() {
            pos = Math.min(pos + 1000, total);
            playing = pos < total;
            report(ip, playing ? 3021 : 3024, type);
            if (playing) {
                main.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized TVProjection getTVProjection(Context context, ITVProjectionCallback callback) {
        if (instance == null) {
            instance = new TVProjection();
            instance.callback = callback;
        }
        return instance;
    }

    public void setCallBack(ITVProjectionCallback callBack) {
        callback = callBack;
    }

    public void setRebootContinuePlay(boolean continuePlay) {
    }

    /** The SDK's hook script for a page; this TV has none. */
    public String getNewJs(Bundle bundle) {
        return null;
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        callback = null;
        instance = null;
    }

    public void canPlayRemoteMedia(final String ip) {
        TVControler.sent(ip, "canPlayRemoteMedia");
        final boolean tv = TVControler.tvs().containsKey(ip);
        main.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.canPlayRemoteMediaResult(ip, tv, tv ? 1 : 0);
                }
            }
        });
    }

    public void doRemoteMediaCmd(String ip, int cmd, int type, int pos, String info0, String info1, String info2) {
        TVControler.sent(ip, "media " + cmd + " type=" + type + " pos=" + pos + " " + info0 + " " + info1 + " " + info2);
        if (!TVControler.tvs().containsKey(ip)) {
            report(ip, 3666, -1);
            return;
        }
        this.ip = ip;
        if (cmd == 3001) {
            this.type = type;
            this.pos = pos;
            path = info2;
        } else if (cmd == 3004) {
            this.pos = pos;
        }
        if (cmd == 3001 || cmd == 3010) {
            playing = true;
        } else if (cmd == 3002 || cmd == 3003) {
            playing = false;
        }
        int status = cmd == 3001 || cmd == 3010 ? 3020 : cmd == 3002 ? 3022 : cmd == 3003 ? 3023 : cmd == 3004 ? 3021 : 0;
        if (status != 0) {
            report(ip, status, this.type);
        }
        main.removeCallbacks(tick);
        if (playing && this.type != 2) {
            main.postDelayed(tick, 1000);
        }
    }

    private void report(String ip, int cmd, int type) {
        final Bundle b = new Bundle();
        b.putString("IP", ip);
        b.putInt("CMD", cmd);
        b.putInt("TYPE", type);
        b.putString("FILEPATH", path);
        b.putInt("CURPOS", pos);
        b.putInt("BUFFERED", total);
        b.putInt("TOTAL", total);
        main.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.remoteMediaCmdResult(b);
                }
            }
        });
    }
}
