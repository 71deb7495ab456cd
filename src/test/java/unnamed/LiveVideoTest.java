package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.apache.android.AppDriver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Live video, streams and the camera preview, run through the pjsua2 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    private static final String BUSY = "Service busy, try again";
    private AppDriver d;
    private int me;

    @Before
    public void signIn() throws Exception {
        d = new AppDriver();
        d.signIn("1990", "Tester");
        me = UserSession.getInstance().getUser().userId;
    }

    @Test
    public void cameraPreviewFromToolbarTurnsOnAndOff() throws Exception {
        d.tap(d.find(R.id.actionBarFrame));
        until(() -> d.shows(LocalizedStrings.use_back_cam));
        pick(LocalizedStrings.use_front_cam);
        until(() -> d.shows(LocalizedStrings.front_camera));
        assertNotNull(d.find(R.id.previewSurface));
        assertEquals(11, SipClient.getInstance().getStatus());
        until(() -> streamOf(me) == 10);
        until(() -> d.find(R.id.previewProgress) == null);

        d.tap(d.find(R.id.actionBarFrame));
        until(() -> d.shows(LocalizedStrings.cam_not_use));
        assertNull(d.find(R.id.previewSurface));
        assertEquals(0, SipClient.getInstance().getStatus());
        until(() -> streamOf(me) == 0);
    }

    @Test
    public void refusedPermissionsOrCancelledChooserLeaveThePreviewOff() {
        shadowOf(d.app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        d.tap(d.find(R.id.actionBarFrame));
        ShadowActivity.PermissionsRequest asked = shadowOf(d.activity()).getLastRequestedPermission();
        d.activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        until(() -> d.shows("No access, try again"));
        assertNull(d.find(R.id.previewProgress));

        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        d.tap(d.find(R.id.actionBarFrame));
        pick(d.activity().getString(android.R.string.cancel));
        until(() -> d.find(R.id.previewProgress) == null);
        d.runFor(500);
        assertNull(d.find(R.id.previewSurface));
        assertEquals(0, SipClient.getInstance().getStatus());
    }

    @Test
    public void partnersLiveStreamPlaysUntilEitherSideHangsUp() throws Exception {
        openChat(1001, "Anna");
        d.tap(d.find(R.id.video_switch));
        until(() -> d.find(R.id.player) != null);
        assertTrue(SipClient.getInstance().isInCall());

        d.tap(d.find(R.id.video_switch));
        until(() -> d.shows(LocalizedStrings.you_stopped_viewing));
        assertFalse(SipClient.getInstance().isInCall());
        assertNull(d.find(R.id.player));

        api("TurnCamOnOffInfo&app_user_id=1001&type=TURNED_OFF_BY_USER");   // her camera goes off
        d.tap(d.find(R.id.video_switch));
        until(() -> d.shows("Incoming stream over") && d.find(R.id.video_switch) == null);
        api("TurnCamOnOffInfo&app_user_id=1001&type=TURNED_ON");
        openChat(1001, "Anna");
        d.tap(d.find(R.id.video_switch));
        until(() -> d.find(R.id.player) != null);
        Call.lastCall.remoteHangup();
        until(() -> d.shows(LocalizedStrings.partner_stopped_streaming));
        assertFalse(SipClient.getInstance().isInCall());
        assertNull(d.find(R.id.player));
        assertNull(d.find(R.id.video_switch));
    }

    @Test
    public void photoAndVideoStreamsShowAndNoStreamHidesTheButton() throws Exception {
        openChat(1005, "Emil");
        d.tap(d.find(R.id.video_switch));
        until(() -> d.find(R.id.image_view) != null && d.find(R.id.progress_bar) == null
                && ((ImageView) d.find(R.id.image_view)).getDrawable() != null);
        api("TurnCamOnOffInfo&app_user_id=1005&type=TURNED_OFF_BY_USER");   // the partner's stream ends
        until(() -> d.find(R.id.image_view) == null && d.find(R.id.video_switch) == null);   // the reload every 10 s

        openChat(1006, "Fiona");
        d.tap(d.find(R.id.video_switch));
        until(() -> d.find(R.id.file_player) != null);
        assertEquals(d.activity().getString(R.string.base_url) + "/files/stream-1006.mp4",
                shadowOf((VideoView) d.find(R.id.file_player)).getVideoURIString());
        assertTrue(((VideoView) d.find(R.id.file_player)).isPlaying());

        openChat(1004, "David");
        d.runFor(500);
        assertNull(d.find(R.id.video_switch));
    }

    @Test
    public void rotationResizesThePreviewAndHeadsetSwitchesTheSpeaker() {
        cameraOn();
        View preview = d.find(R.id.previewSurface);
        assertEquals(Math.round(preview.getHeight() * 3f / 4f), preview.getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("+land");
        d.controller.configurationChange(new Configuration(d.activity().getResources().getConfiguration()));
        until(() -> preview.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        d.tap(d.find(R.id.actionBarFrame));
        until(() -> SipClient.getInstance().getStatus() == 0 && d.find(R.id.previewProgress) == null);
        cameraOn();
        assertEquals(10, SipClient.getInstance().getStatus());   // landscape: a horizontal stream

        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        d.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        d.step();
        assertFalse(audio.isSpeakerphoneOn());
        d.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        d.step();
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void busySipClientRefusesHangupAndSecondCallThenRecovers() throws Exception {
        openChat(1001, "Anna");
        d.tap(d.find(R.id.video_switch));
        until(() -> d.find(R.id.player) != null);
        d.tap(d.find(R.id.actionBarFrame));
        pick(LocalizedStrings.use_front_cam);      // the preview call follows 1 s later: busy until then
        until(() -> !d.shows(LocalizedStrings.use_front_cam));
        d.tap(d.find(R.id.video_switch));
        assertTrue(d.shows(BUSY));
        assertTrue(SipClient.getInstance().isInCall());

        until(() -> SipClient.getInstance().getStatus() == 11 && d.find(R.id.progress_bar) == null);
        assertNotNull(d.find(R.id.player));
        d.tap(d.find(R.id.video_switch));             // dials again: refused, a call is up
        until(() -> d.shows(BUSY));
        assertTrue(SipClient.getInstance().isInCall());
        until(() -> d.find(R.id.progress_bar) == null);
        d.tap(d.find(R.id.video_switch));
        until(() -> d.shows(LocalizedStrings.you_stopped_viewing));
        assertFalse(SipClient.getInstance().isInCall());
        assertEquals(11, SipClient.getInstance().getStatus());
    }

    private void cameraOn() {
        d.tap(d.find(R.id.actionBarFrame));
        pick(LocalizedStrings.use_front_cam);
        until(() -> SipClient.getInstance().getStatus() != 0 && d.find(R.id.previewProgress) == null);
    }

    /** The partner writes to me; I open the chat from the menu's Chat list and close the camera hint. */
    private void openChat(int partner, String name) {
        d.push(partner, me, "hi");
        while (!d.shows(LocalizedStrings.chat)) {
            d.activity().onBackPressed();
            d.runFor(200);
        }
        pick(LocalizedStrings.chat);
        pick(name);
        pick(LocalizedStrings.ok_thanks);
        until(() -> d.backend.unreadTexts(partner, me).isEmpty());   // the chat has read the message (DelIM)
    }

    /** Taps this text once its window is laid out; a list's item click follows the tap a little later. */
    private void pick(String text) {
        until(() -> d.shows(text) && d.findText(text).getWidth() > 0);
        d.tap(text);
        for (int i = 0; i < 4; i++) {
            d.step();
        }
    }

    private int streamOf(int user) {
        String answer = api("GetVideo&user_id=" + user);
        return Integer.parseInt(answer.replaceAll(".*\"stream_type\":(\\d+).*", "$1"));
    }

    private String api(String query) {
        try (InputStream in = new URL(d.activity().getString(R.string.base_url) + "/api/bff.php?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void until(BooleanSupplier done) {
        if (!d.runUntil(done, 20_000)) {
            throw new AssertionError("timed out\n" + d.screen());
        }
    }
}
