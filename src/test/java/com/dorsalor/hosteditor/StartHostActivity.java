/*
 * Starts HostActivity as the launcher would and prints one line per list row: "[x] " or "[ ] "
 * from HOST_ENABLE, then domain and address. It writes nothing, only reading whatever /etc/hosts
 * the environment provides.
 */
package com.dorsalor.hosteditor;

import android.widget.ListView;

import com.dorsalor.hosteditor.comons.HostConstrains;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Not a test: starts HostActivity under Robolectric, as the launcher would, and prints the rows its
 * list shows. Run it inside stubs/device (see README.md); it only reads /etc/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHostActivity {
    @Test
    public void start() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.hostListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map keyed by the HostConstrains constants, and HOST_ENABLE
            // holds a Boolean.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            System.out.println(((Boolean) row.get(HostConstrains.HOST_ENABLE) ? "[x] " : "[ ] ")
                               + row.get(HostConstrains.HOST_DOMAIN) + "  " + row.get(HostConstrains.HOST_IP));
        }
    }
}
