package org.apache.android.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.apache.android.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LocalizedStrings;
import unnamed.Node;
import unnamed.R;
import unnamed.UserSession;
import unnamed.WearConnectionManager;

/** The watch link: WearConnectionManager starts WearService, which reports a connected watch to the backend. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @Test
    public void withoutAWatchTheServiceStartsAndStopsAndSendsNothing() throws Exception {
        d.signIn("1990", "Tester");
        assertTrue(d.runUntil(() -> d.shows(LocalizedStrings.chat), 10_000));
        ServiceController<WearService> service = startedWearService();
        assertTrue(d.runUntil(() -> wearLog().contains("Size = 0"), 5_000));
        service.destroy();
        assertTrue(wearLog().contains("onDestroy"));
        d.runFor(500);
        assertNull(d.backend.wearNode(UserSession.getInstance().getUser().userId));
    }

    @Test
    public void aConnectedWatchIsReportedByItsNodeIdAndUnregisterStopsListening() throws Exception {
        d.launch();
        assertTrue(d.runUntil(() -> d.find(R.id.et_date) != null, 30_000)); // signed in: the backend knows us
        int me = UserSession.getInstance().getUser().userId;
        List<String> heard = new ArrayList<>();
        WearConnectionManager manager = new WearConnectionManager(d.app, new WearConnectionManager.Listener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        });
        WearService service = startedWearService().get();
        Node watch = () -> "watch-7";

        service.onConnectedNodes(Collections.singletonList(watch));
        d.step();
        assertTrue(d.runUntil(() -> "watch-7".equals(d.backend.wearNode(me)), 10_000));
        service.onConnectedNodes(Collections.emptyList());
        d.step();
        assertEquals(List.of("connected", "disconnected"), heard);

        manager.unregister();
        assertEquals(WearService.class.getName(), shadowOf(d.app).getNextStoppedService().getComponent().getClassName());
        service.onConnectedNodes(Collections.singletonList(watch));
        d.step();
        assertEquals(2, heard.size());
    }

    private String wearLog() {
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag("Wear_").forEach(item -> log.append(item.msg).append('\n'));
        return log.toString();
    }

    /** The host's part: creates and starts the WearService the app asked to start. */
    private ServiceController<WearService> startedWearService() {
        for (Intent next; (next = shadowOf(d.app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(WearService.class.getName())) {
                return Robolectric.buildService(WearService.class, next).create().startCommand(0, 1);
            }
        }
        throw new AssertionError("the app did not start WearService");
    }
}
