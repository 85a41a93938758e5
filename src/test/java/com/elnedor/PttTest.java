/*
 * Robolectric tests of push-to-talk: sending a clip from the headset key, volume key or talk
 * button, receiving and playing a clip with its popups, the emergency-transmit button, tone volume
 * settings and the rules that decide when a key may send. setUp writes preferences with
 * ham_su.init_write, turns the screen off, makes the fake microphone return 0x11 bytes and records
 * every AudioTrack write in played. deliver plays the system's part: it takes the next
 * started-service intent and passes it to a service_main built through a ServiceController, and
 * every controller is destroyed in tearDown before the stub stops. Several tests rely on static
 * service_main fields such as app_back_ground and server_connected, which are set directly.
 */
package com.elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// 무전 송신/수신/긴급무전/신호음 설정 (스텁 서버, 두 번호가 채널 1)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
public class PttTest {
    private StubServer stub;
    private Application app;
    /**
     * Every built service is kept here so tearDown can destroy it before the stub stops.
     */
    private final List<ServiceController<service_main>> services = new ArrayList<>();
    private final List<byte[]> played = new ArrayList<>();
    /**
     * Clones each written buffer so the recorded bytes stay as they were at write time.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener track_listener = (t, data, f) -> played.add(data.clone());

    @Before
    public void setUp() {
        app = AppRun.app();
        stub = AppRun.start_stub(false);
        shadowOf(app).grantPermissions(AppRun.PERMISSIONS);
        // Key/value pairs; the tone volumes 3, 4 and 7 become 0.3, 0.4 and 0.7 in the tone checks
        // (stored value / 10).
        String[] set = {"PackageName", "Free", "my_ch", "1", "my_nick_name", "Me", "option_chk_user_ptt", "1",
                "user_ptt_volume_start", "3", "user_ptt_volume_end", "4", "user_ptt_volume_em", "7"};
        // Steps by 2, so the array must have even length; an odd length throws at set[k + 1].
        for (int k = 0; k < set.length; k += 2) ham_su.init_write(app, set[k], set[k + 1]);
        service_main.app_back_ground = 0;
        // Screen off is the default because the headset and volume keys only send with the screen
        // off.
        screen(false);
        // 마이크: 0x11 로 채운 PCM
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            // Fills the whole requested range and reports it all read, so each recorded buffer
            // holds only 0x11.
            public int readInByteArray(byte[] b, int off, int n, boolean x) { Arrays.fill(b, off, off + n, (byte) 0x11); return n; }
        });
        ShadowAudioTrack.addAudioDataListener(track_listener);
        // 휴대폰처럼 popup_em_stop 의 click 소리가 열린다
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.elnedor/" + R.raw.click), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        // Destroying services first stops their work before the stub they talk to goes away.
        for (ServiceController<service_main> c : services) c.destroy();
        ShadowAudioTrack.removeAudioDataListener(track_listener);
        stub.stop();
    }

    private void screen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    // 시스템처럼: 시작된 서비스 인텐트를 (없으면 새로 만든) service_main 에 전달
    private service_main deliver(service_main s) {
        // Consumes the next started-service intent; if none was started, i is null and the class
        // check throws a NullPointerException.
        Intent i = shadowOf(app).getNextStartedService();
        is(i, service_main.class, null, null);
        if (s == null) return build(i);
        // An existing service gets the intent through onStartCommand with start id 2; a new one is
        // built through build.
        s.onStartCommand(i, 0, 2);
        return s;
    }

    private service_main build(Intent i) {
        // create() then startCommand() runs onCreate and then onStartCommand with start id 1, as a
        // real start would.
        ServiceController<service_main> c = Robolectric.buildService(service_main.class, i).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    private static void tone(service_main s, int res, float volume) {
        assertEquals(res, s.tone_res);
        // The delta of 0.001 allows for float rounding such as 7 / 10f.
        assertEquals(volume, s.tone_volume, 0.001);
    }

    private static void is(Intent i, Class<?> cls, String key, String value) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // A null key skips the extra check; a null value asserts the extra is absent.
        if (key != null) assertEquals(value, i.getStringExtra(key));
    }

    // 시작된 Activity 인텐트들 (시작 순서로)
    private List<Intent> started() {
        List<Intent> l = new ArrayList<>();
        // Inserting each popped intent at the front turns the newest-first pops into start order.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) l.add(0, i);
        return l;
    }

    private static Intent media_key(int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    /**
     * The broadcast is handed straight to a new receiver instance, without going through the
     * system.
     */
    private void key(Intent broadcast) { new EarphoneKeyEvent().onReceive(app, broadcast); }

    // 앱 실행 -> on_line 로그인된 서비스 (수신 루프는 멈추고 테스트가 부른다)
    private service_main online() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        service_main s = deliver(null);
        // Waits both for the static connected flag and for a login at the stub, so the service
        // really reached the server.
        AppRun.wait_until("로그인", () -> service_main.server_connected == 1 && !stub.logins().isEmpty());
        s.receive_run = false;
        // Stopping and joining the receive loop keeps it from taking clips the test adds; tests
        // call sub_receive_check themselves.
        s.receive_thread.join();
        return s;
    }

    // 한 번 누름 -> 시작음, 녹음; 다시 누름 -> 종료음, 채널 1 로 BCDEFGHI 의 클립
    private void send(service_main running, Runnable press) {
        press.run();
        // The first press must start the service; with running null a new service is built from
        // that intent.
        service_main s = deliver(running);
        assertTrue(s.sending);
        tone(s, R.raw.ptt_start, 0.3f);
        // Waits for at least 1600 recorded bytes so the clip sent later is long enough for the
        // length check.
        AppRun.wait_until("녹음", () -> s.record_buf.size() >= 1600);
        press.run();
        deliver(s);
        assertFalse(s.sending);
        tone(s, R.raw.ptt_end, 0.4f);
        AppRun.wait_until("클립 전송", () -> stub.clips().size() == 1);
        StubServer.Clip c = stub.clips().get(0);
        assertEquals("BCDEFGHI 1 Me", c.sender + " " + c.ch + " " + c.nick);
        // First and last bytes of 0x11 show that the sent clip is the faked microphone input.
        assertTrue(c.pcm.length >= 1600 && c.pcm[0] == 0x11 && c.pcm[c.pcm.length - 1] == 0x11);
    }

    @Test
    public void main_activity_logs_in_shows_connected_and_tracks_background() {
        // Cleared first so the icon starts disconnected and the later change can only come from
        // this login.
        service_main.server_connected = 0;
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.server_disconnected, shadowOf(a.get().imgBtn_server_connected.getDrawable()).getCreatedFromResId());
        // Peek leaves the intent queued so deliver can take it.
        is(shadowOf(app).peekNextStartedService(), service_main.class, "on_line", "1");
        deliver(null);
        AppRun.wait_until("접속 표시", () -> shadowOf(a.get().imgBtn_server_connected.getDrawable()).getCreatedFromResId() == R.drawable.server_connected);
        Map<String, String> login = stub.logins().get(0);
        assertEquals("BCDEFGHI Me 1", login.get("my_number") + " " + login.get("nick") + " " + login.get("ch"));
        // Pausing marks the app as in the background (1) and resuming as foreground (0).
        a.pause();
        assertEquals(1, service_main.app_back_ground);
        a.resume();
        assertEquals(0, service_main.app_back_ground);
    }

    @Test
    public void headset_key_with_screen_off_sends_clip() throws Exception {
        send(online(), () -> key(media_key(KeyEvent.ACTION_DOWN)));
    }

    @Test
    public void volume_key_with_screen_off_sends_clip() throws Exception {
        ham_su.init_write(app, "Headset_vr_cut", "1");
        // With no server URL the service did not exist before the press, so send gets null and the
        // key press is what starts it.
        service_main.server_url = "";       // 서비스가 없던 때의 누름: 키가 서비스를 시작한다
        send(null, () -> key(new Intent("android.media.VOLUME_CHANGED_ACTION")));
    }

    @Test
    public void talk_button_sends_clip() throws Exception {
        screen(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(deliver(null), () -> a.btn_ptt.performClick());
    }

    @Test
    public void received_clip_plays_with_image_and_popups_then_closes_them() throws Exception {
        service_main s = online();
        byte[] pcm = new byte[1600];
        Arrays.fill(pcm, (byte) 0x22);
        // One 1600-byte clip of 0x22 from another number on channel 1.
        stub.addClip("IHGFEDCB", "1", "Kim", pcm);
        // The call handles the waiting clip and returns 1.
        assertEquals(1, s.sub_receive_check());
        // The clip's bytes must appear as one AudioTrack write.
        assertTrue(played.stream().anyMatch(b -> Arrays.equals(b, pcm)));
        List<Intent> a = started();         // 사진, 긴급, 사진 닫기, 긴급 닫기
        // Screen off here, so receiving opens both popups and then closes both, four intents in
        // all.
        assertEquals(4, a.size());
        Intent image = a.get(0), em = a.get(1), image_close = a.get(2), em_close = a.get(3);
        is(image, popup_image_box.class, "image_name", "IHGFEDCB");
        is(em, popup_em_stop.class, "close", null);
        is(image_close, popup_image_box.class, "close", "1");
        is(em_close, popup_em_stop.class, "close", "1");
        // 팝업은 떠 있다가 close 를 받으면 닫힌다 (사진이 떨어지는 동안 프레임을 멈춰 둔다)
        ShadowChoreographer.setPaused(true);
        ActivityController<popup_image_box> p = Robolectric.buildActivity(popup_image_box.class, image).setup();
        assertTrue(p.get().imageButton.getDrawable() instanceof BitmapDrawable);     // 내려받은 Kim 사진
        assertFalse(p.get().isFinishing());
        // newIntent with close=1 finishes a popup that is showing.
        p.newIntent(image_close);
        assertTrue(p.get().isFinishing());
        ActivityController<popup_em_stop> e = Robolectric.buildActivity(popup_em_stop.class, em).setup();
        assertFalse(e.get().isFinishing());
        e.newIntent(em_close);
        assertTrue(e.get().isFinishing());
        // 2초 넘는 무전: 긴급 팝업은 스스로 닫히고, 뒤에 온 close 는 팝업을 다시 띄우지 않는다
        e = Robolectric.buildActivity(popup_em_stop.class, em).setup();
        // After 2 s of idle time the emergency popup has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(e.get().isFinishing());
        // A popup built from a late close intent finishes at once instead of showing.
        assertTrue(Robolectric.buildActivity(popup_em_stop.class, em_close).setup().get().isFinishing());
        // 화면이 켜져 있으면 사진 팝업만, 받은 클립은 다시 받지 않는다
        screen(true);
        stub.addClip("IHGFEDCB", "1", "Kim", pcm);
        // Screen on: only the image popup and its close are started, two intents, and the
        // duplicate clip is not received again.
        assertEquals(1, s.sub_receive_check());
        a = started();
        assertEquals(2, a.size());
        is(a.get(1), popup_image_box.class, "close", "1");
        // last_id ends at "2" after the second clip.
        assertEquals("2", s.last_id);
    }

    @Test
    public void em_trans_button_stops_playing_and_starts_sending() throws Exception {
        service_main s = online();
        // A long silent clip keeps playback running while the popup is touched.
        stub.addClip("IHGFEDCB", "1", "Kim", new byte[16000 * 5]);
        // Runs on its own thread because the call blocks while the clip plays.
        Thread t = new Thread(s::sub_receive_check);
        t.start();
        AppRun.wait_until("재생", () -> s.playing);
        popup_em_stop p = Robolectric.buildActivity(popup_em_stop.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A touch down on the button finishes the popup and starts a service intent.
        p.imageButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(p.isFinishing());
        deliver(s);
        // The join limit of 1 s makes the test fail rather than hang if playback is not stopped.
        t.join(1000);
        assertFalse(t.isAlive());
        assertFalse(s.playing);
        assertTrue(s.sending);
        // The emergency tone plays at 0.7, from the stored emergency volume 7.
        tone(s, R.raw.ptt_em, 0.7f);
    }

    @Test
    public void volume_screen_stores_each_bar_and_plays_its_tone_at_that_volume() {
        Activity_ptt_volume_setting a = Robolectric.buildActivity(Activity_ptt_volume_setting.class).setup().get();
        SeekBar[] bars = {a.SeekBar_start_vr, a.SeekBar_end_vr, a.SeekBar_em_vr};
        String[] keys = {"user_ptt_volume_start", "user_ptt_volume_end", "user_ptt_volume_em"};
        int[] buttons = {R.id.imageButton_start, R.id.imageButton_end, R.id.imageButton_em};
        int[] tones = {R.raw.ptt_start, R.raw.ptt_end, R.raw.ptt_em};
        service_main s = null;
        for (int k = 0; k < 3; k++) {
            // Progress k + 6 is stored as a string at once, e.g. k = 0 stores "6" under
            // user_ptt_volume_start.
            bars[k].setProgress(k + 6);
            assertEquals("" + (k + 6), ham_su.init_read(app, keys[k], ""));
            // s starts null, so the first deliver builds the service; later ones reuse it.
            s = deliver(s);                     // 서비스가 값을 다시 읽는다
            assertEquals(k + 6, new int[]{s.user_ptt_volume_start, s.user_ptt_volume_end, s.user_ptt_volume_em}[k]);
            a.findViewById(buttons[k]).performClick();
            s = deliver(s);
            // The tone volume is progress / 10, e.g. progress 8 for the emergency button gives
            // 0.8f.
            tone(s, tones[k], (k + 6) / 10f);
        }
    }

    // 설정 화면 규칙: 0 은 거절(토스트, 1 저장), 체크박스가 막대를 보이기/숨기기, 끄면 누름은 신호음 없이 시작/끝
    @Test
    public void volume_screen_refuses_0_and_checkbox_shows_bars_and_switches_tones() {
        Activity_ptt_volume_setting a = Robolectric.buildActivity(Activity_ptt_volume_setting.class).setup().get();
        a.SeekBar_end_vr.setProgress(0);
        // Setting 0 is refused: both the bar and the stored value become 1.
        assertEquals("1 1", a.SeekBar_end_vr.getProgress() + " " + ham_su.init_read(app, "user_ptt_volume_end", ""));
        assertEquals("10%이하는 설정할수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Built with an empty intent, then the started services are cleared so the checkbox's
        // intent is the next one.
        service_main s = build(new Intent());
        shadowOf(app).clearStartedServices();
        a.CheckBox_user_ptt.setChecked(false);
        assertEquals(View.GONE, a.Layout_vr.getVisibility());
        assertEquals("0", ham_su.init_read(app, "option_chk_user_ptt", ""));
        is(shadowOf(app).peekNextStartedService(), service_main.class, "user_ptt_checkbox", "1");
        assertEquals(0, deliver(s).option_chk_user_ptt);
        // With tones off, the toggle still starts and stops sending, but tone_res stays 0.
        s.sub_ptt_toggle();
        assertTrue(s.sending);
        s.sub_ptt_toggle();
        assertFalse(s.sending);
        assertEquals(0, s.tone_res);
        a.CheckBox_user_ptt.setChecked(true);
        assertEquals(View.VISIBLE, a.Layout_vr.getVisibility());
        assertEquals("1", ham_su.init_read(app, "option_chk_user_ptt", ""));
    }

    // 키 규칙: 화면 꺼짐이나 백그라운드의 누름만, 볼륨키는 화면 꺼짐 + Headset_vr_cut 1, 통화 중이면 무시
    @Test
    public void keys_need_screen_off_or_background_key_down_and_idle_call_state() {
        ham_su.init_write(app, "Headset_vr_cut", "1");
        Intent volume = new Intent("android.media.VOLUME_CHANGED_ACTION"), down = media_key(KeyEvent.ACTION_DOWN);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        screen(true);
        // Screen on and foreground: the key down and the volume key are both refused, and the
        // toast asks for the screen to be off.
        key(down);
        key(volume);
        assertEquals("HD무전기(LTE)-지금누른버튼은 화면꺼진상태에서만 송신가능하겠습니다.", ShadowToast.getTextOfLatestToast());
        service_main.app_back_ground = 1;
        // In the background the volume key and a key up start nothing; only a key down starts the
        // service.
        key(volume);
        key(media_key(KeyEvent.ACTION_UP));
        assertNull(shadowOf(app).getNextStartedService());
        key(down);
        assertEquals("Earphone_background_KeyEvent", shadowOf(app).getNextStartedService().getStringExtra("background_KeyEvent"));
        screen(false);
        service_main.app_back_ground = 0;
        // Screen off and foreground: a key up and, with Headset_vr_cut 0, the volume key are
        // ignored.
        key(media_key(KeyEvent.ACTION_UP));
        ham_su.init_write(app, "Headset_vr_cut", "0");
        key(volume);
        ham_su.init_write(app, "Headset_vr_cut", "1");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        key(down);
        key(volume);
        // Nothing was started since the key down above was consumed, so every press after it was
        // ignored, including both presses during the call.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        key(volume);
        // Only screen off, Headset_vr_cut 1 and an idle call state together let the volume key
        // start the service.
        assertEquals("volume_background_KeyEvent", shadowOf(app).getNextStartedService().getStringExtra("volume_background_KeyEvent"));
    }
}
