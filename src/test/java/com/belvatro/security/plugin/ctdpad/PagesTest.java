package com.belvatro.security.plugin.ctdpad;

import android.os.Bundle;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.fg.page.TvControlPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    static final int[] PAGES = {33292289, 33292290, 33292291, 33292293, 33292294, 33292295, 33292296, 33292297,
            33292304, 33292305, 33292306, 33292307, 33292309, 33292310, 33292311, 33292320, 33292321, 33292322,
            33292323, 33292324};

    Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @Test
    public void everyPageIdOpensThroughCreatePage() {
        StringBuilder failed = new StringBuilder();
        for (int id : PAGES) {
            try {
                host.open(id, null);
                assertNotNull(PiInstance.getCurrentPage());
            } catch (Throwable e) {
                e.printStackTrace();
                failed.append(id).append(": ").append(e).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    @Test
    public void command11111OpensTvControlPage() {
        // A saved TV keeps TvControlPage from opening the TV remote page at once.
        host.activity.getSharedPreferences("deviceIp", 0).edit().putString("device", "127.0.0.1").commit();
        PiInstance.setActivity(host.activity);
        Bundle data = new Bundle();
        data.putInt("todo", 11111);
        host.fg.handleCommand(0, data, new Bundle());
        Host.idle();
        assertTrue(PiInstance.getCurrentPage() instanceof TvControlPage);
    }
}
