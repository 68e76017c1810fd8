package com.belvatro.security.plugin.ctdpad;

import android.os.Bundle;

import com.belvatro.framework.base.PiInstance;
import com.belvatro.security.plugin.ctdpad.feature.model.AppStore;
import com.belvatro.security.plugin.ctdpad.feature.model.ProgressState;
import com.belvatro.security.plugin.ctdpad.fg.page.PhotoCastPage;
import com.belvatro.security.plugin.ctdpad.fg.page.TvControlPage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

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
                host.open(id, extras(id));
                assertNotNull(PiInstance.getCurrentPage());
            } catch (Throwable e) {
                e.printStackTrace();
                failed.append(id).append(": ").append(e).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    /** The extras each page's opener hands on, where a page needs them. */
    static Bundle extras(int id) {
        Bundle extras = new Bundle();
        ArrayList<String> pics = new ArrayList<String>(Collections.singletonList("Camera/a.png"));
        switch (id) {
        case 33292296:
            extras.putParcelable("appInfo", new Gson().fromJson("{\"as_icon_url\": \"\"}", AppStore.AppModel.class));
            break;
        case 33292305:
            extras.putStringArrayList("data", pics);
            break;
        case 33292307:
            ProgressState folder = new ProgressState();
            folder.setSavePath("Camera");
            PhotoCastPage.folderItems = new ArrayList<ProgressState>(Collections.singletonList(folder));
            extras.putStringArrayList("picList", pics);
            break;
        }
        return extras;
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
