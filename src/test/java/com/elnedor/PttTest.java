package com.elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 무전: 이어폰/볼륨키/PTT 버튼 송신, 수신과 팝업, 긴급무전, 신호음 설정 (스텁 서버, 두 번호가 채널 1)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
public class PttTest {
    private StubServer stub;
    private Application app;
    private final List<ServiceController<service_main>> services = new ArrayList<>();
    private final List<byte[]> played = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener track_listener = (t, data, f) -> played.add(data.clone());

    @Before
    public void setUp() {
        app = AppRun.app();
        stub = new StubServer(new File("stubs/stub_data.txt")).start();
        AppRun.phone(false);
        AppRun.point_at(stub);
        shadowOf(app).grantPermissions(AppRun.PERMISSIONS);
        ham_su.init_write(app, "PackageName", "Free");
        ham_su.init_write(app, "my_ch", "1");
        ham_su.init_write(app, "my_nick_name", "Me");
        ham_su.init_write(app, "option_chk_user_ptt", "1");
        ham_su.init_write(app, "user_ptt_volume_start", "3");
        ham_su.init_write(app, "user_ptt_volume_end", "4");
        ham_su.init_write(app, "user_ptt_volume_em", "7");
        service_main.app_back_ground = 0;
        screen(false);
        // 마이크: 0x11 로 채운 PCM
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) { Arrays.fill(b, off, off + n, (byte) 0x11); return n; }
        });
        ShadowAudioTrack.addAudioDataListener(track_listener);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.elnedor/" + R.raw.click), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        for (ServiceController<service_main> c : services) c.destroy();
        ShadowAudioTrack.removeAudioDataListener(track_listener);
        stub.stop();
    }

    private void screen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    // 시스템처럼: 시작된 서비스 인텐트를 (없으면 새로 만든) service_main 에 전달
    private service_main deliver(service_main s) {
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(service_main.class.getName(), i.getComponent().getClassName());
        if (s == null) {
            ServiceController<service_main> c = Robolectric.buildService(service_main.class, i).create().startCommand(0, 1);
            services.add(c);
            return c.get();
        }
        s.onStartCommand(i, 0, 2);
        return s;
    }

    // 시작된 Activity 인텐트들 (시작 순서로)
    private List<Intent> started() {
        List<Intent> l = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) l.add(0, i);
        return l;
    }

    private static Intent media_key(int action) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
    }

    private void key(Intent broadcast) { new EarphoneKeyEvent().onReceive(app, broadcast); }

    // 앱 실행 -> on_line 로그인된 서비스
    private service_main online() {
        Robolectric.buildActivity(MainActivity.class).setup();
        service_main s = deliver(null);
        AppRun.wait_until("로그인", () -> service_main.server_connected == 1 && !stub.logins().isEmpty());
        return s;
    }

    // 한 번 누름 -> 시작음, 녹음; 다시 누름 -> 종료음, 채널 1 로 BCDEFGHI 의 클립
    private void send(service_main s, Runnable press) {
        press.run();
        deliver(s);
        assertTrue(s.sending);
        assertEquals(R.raw.ptt_start, s.tone_res);
        assertEquals(0.3f, s.tone_volume, 0.001);
        AppRun.wait_until("녹음", () -> s.record_buf.size() >= 1600);
        press.run();
        deliver(s);
        assertFalse(s.sending);
        assertEquals(R.raw.ptt_end, s.tone_res);
        assertEquals(0.4f, s.tone_volume, 0.001);
        AppRun.wait_until("클립 전송", () -> stub.clips().size() == 1);
        StubServer.Clip c = stub.clips().get(0);
        assertEquals("BCDEFGHI", c.sender);
        assertEquals("1", c.ch);
        assertEquals("Me", c.nick);
        assertTrue(c.pcm.length >= 1600 && c.pcm[0] == 0x11 && c.pcm[c.pcm.length - 1] == 0x11);
    }

    @Test
    public void main_activity_logs_in_shows_connected_and_tracks_background() {
        service_main.server_connected = 0;
        org.robolectric.android.controller.ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.server_disconnected, shadowOf(MainActivity.imgBtn_server_connected.getDrawable()).getCreatedFromResId());
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals("1", i.getStringExtra("on_line"));
        services.add(Robolectric.buildService(service_main.class, i).create().startCommand(0, 1));
        AppRun.wait_until("접속 표시", () -> shadowOf(MainActivity.imgBtn_server_connected.getDrawable()).getCreatedFromResId() == R.drawable.server_connected);
        assertEquals("Me", stub.logins().get(0).get("nick"));
        assertEquals("BCDEFGHI", stub.logins().get(0).get("my_number"));
        a.pause();
        assertEquals(1, service_main.app_back_ground);
        a.resume();
        assertEquals(0, service_main.app_back_ground);
    }

    @Test
    public void headset_key_with_screen_off_sends_clip() {
        service_main s = online();
        send(s, () -> key(media_key(KeyEvent.ACTION_DOWN)));
    }

    @Test
    public void volume_key_with_screen_off_sends_clip() {
        ham_su.init_write(app, "Headset_vr_cut", "1");
        service_main s = online();
        send(s, () -> key(new Intent("android.media.VOLUME_CHANGED_ACTION")));
    }

    @Test
    public void talk_button_sends_clip() {
        screen(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        service_main s = deliver(null);
        send(s, () -> a.btn_ptt.performClick());
    }

    @Test
    public void received_clip_plays_with_image_and_popups_then_closes_them() {
        service_main s = online();
        byte[] pcm = new byte[1600];
        Arrays.fill(pcm, (byte) 0x22);
        stub.addClip("IHGFEDCB", "1", "Kim", pcm);
        assertEquals(1, s.sub_receive_check());
        assertTrue(played.stream().anyMatch(b -> Arrays.equals(b, pcm)));
        assertTrue(new File(app.getExternalFilesDir(null), "IHGFEDCB").exists());
        List<Intent> a = started();         // 사진, 긴급, 사진 닫기, 긴급 닫기
        assertEquals(4, a.size());
        Intent image = a.get(0), em = a.get(1), image_close = a.get(2), em_close = a.get(3);
        assertEquals(popup_image_box.class.getName(), image.getComponent().getClassName());
        assertEquals("IHGFEDCB", image.getStringExtra("image_name"));
        assertEquals(popup_em_stop.class.getName(), em.getComponent().getClassName());
        assertEquals(popup_image_box.class.getName(), image_close.getComponent().getClassName());
        assertEquals("1", image_close.getStringExtra("close"));
        assertEquals(popup_em_stop.class.getName(), em_close.getComponent().getClassName());
        assertEquals("1", em_close.getStringExtra("close"));
        // 팝업은 떠 있다가 close 를 받으면 닫힌다
        org.robolectric.android.controller.ActivityController<popup_image_box> p = Robolectric.buildActivity(popup_image_box.class, image).setup();
        assertFalse(p.get().isFinishing());
        p.newIntent(image_close);
        assertTrue(p.get().isFinishing());
        org.robolectric.android.controller.ActivityController<popup_em_stop> e = Robolectric.buildActivity(popup_em_stop.class, em).setup();
        assertFalse(e.get().isFinishing());
        e.newIntent(em_close);
        assertTrue(e.get().isFinishing());
        assertEquals("1", s.last_id);       // 같은 클립은 다시 받지 않는다
        assertEquals(0, s.sub_receive_check());
    }

    @Test
    public void em_trans_button_stops_playing_and_starts_sending() throws Exception {
        service_main s = online();
        stub.addClip("IHGFEDCB", "1", "Kim", new byte[16000 * 5]);
        Thread t = new Thread(s::sub_receive_check);
        t.start();
        AppRun.wait_until("재생", () -> s.playing);
        popup_em_stop p = Robolectric.buildActivity(popup_em_stop.class).setup().get();
        long now = SystemClock.uptimeMillis();
        p.imageButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(p.isFinishing());
        deliver(s);
        t.join(1000);
        assertFalse(t.isAlive());
        assertFalse(s.playing);
        assertTrue(s.sending);
        assertEquals(R.raw.ptt_em, s.tone_res);
        assertEquals(0.7f, s.tone_volume, 0.001);
    }
}
