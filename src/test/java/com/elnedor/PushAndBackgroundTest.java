/*
 * Runs each background entry point directly, with no system delivery: FCM onMessageReceived, the
 * alarm and Wi-Fi receivers, WorkManager workers through doWork, the popup dialogs and the file
 * log. Service intents these send are checked by their extras and then handed to service_main
 * through a ServiceController; deliver waits until the stub records one more login, so a hand-on
 * also proves the service reconnected. setUp writes preferences, makes sure WorkManager is
 * initialised and collects every MediaPlayer created, so sound() reads the last one. tearDown
 * destroys each service and joins its receive thread before stopping the stub.
 */
package com.elnedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

// 푸시, 호출 팝업, 알람, 작업, Wi-Fi 수신기, 파일 로그를 각자 시작점에서 실행한다.
// 보낸 서비스 인텐트는 service_main 에 넘겨 스텁이 새 로그인을 받는지 본다.
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
public class PushAndBackgroundTest {
    private StubServer stub;
    private Application app;
    private MyFirebaseMessagingService fcm;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<ServiceController<service_main>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppRun.app();
        stub = AppRun.start_stub(true);
        ham_su.init_write(app, "PackageName", "Free");
        ham_su.init_write(app, "my_ch", "1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // getInstance throws IllegalStateException when WorkManager is not yet initialised; it is
        // then initialised with a default configuration.
        try { WorkManager.getInstance(app); } catch (IllegalStateException e) { WorkManager.initialize(app, new Configuration.Builder().build()); }
        // MediaPlayer.create 가 raw 소리를 열게 하고, 만든 플레이어를 모은다
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(mp));
        fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        for (ServiceController<service_main> s : services) {
            s.destroy();
            try { s.get().receive_thread.join(5000); } catch (Exception e) { }   // 수신 루프가 끝난 뒤 스텁을 멈춘다
        }
        stub.stop();
    }

    // 푸시 호스트처럼 Bundle 로 RemoteMessage 를 만든다
    private void push(String... kv) {
        Bundle b = new Bundle();
        // Takes key/value pairs; a trailing key without a value is dropped by the i + 1 < length
        // check.
        for (int i = 0; i + 1 < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        fcm.onMessageReceived(new RemoteMessage(b));
        // Runs work the handler posted to the main thread, such as dialogs, notifications and
        // sounds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sound() {   // 마지막으로 재생 시작한 raw 소리
        // Reads the last player created; with no player yet the list lookup throws
        // IndexOutOfBoundsException.
        ShadowMediaPlayer s = shadowOf(players.get(players.size() - 1));
        assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        return s.getSourceResId();
    }

    private String notice() {
        // Push notifications use id 1; the result is "title|text".
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private Intent started() { return shadowOf(app).getNextStartedActivity(); }

    private Intent sent() { return shadowOf(app).getNextStartedService(); }

    private static String extras(Intent i) {    // "클래스 {extras}"
        // A TreeMap sorts the extras so the expected strings such as "{on_line=1,
        // on_line_alarm=1}" compare in a fixed order.
        Map<String, String> m = new TreeMap<>();
        for (String k : i.getExtras().keySet()) m.put(k, i.getStringExtra(k));
        // The short class name is relative to the package, giving ".service_main".
        return i.getComponent().getShortClassName() + " " + m;
    }

    /**
     * An empty process list makes the app look not running to the code under test.
     */
    private void app_not_running() { shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList()); }

    private void service_running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service_main.class);
        // Lists service_main as running, or lists no services.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    // 서비스 인텐트를 service_main 에 넘긴다 (to == null: 새로 시작). 새 로그인을 기다린다
    private ServiceController<service_main> deliver(ServiceController<service_main> to, Intent i) {
        int n = stub.logins().size();
        // A null controller means a new service: it is created, kept for tearDown and then
        // started.
        if (to == null) services.add(to = Robolectric.buildService(service_main.class, i).create());
        // The start id rises with the login count, e.g. after one login the next start uses id 2.
        to.withIntent(i).startCommand(0, n + 1);
        // Fails by timeout unless this intent caused a new login at the stub.
        AppRun.wait_until("새 로그인", () -> stub.logins().size() == n + 1);
        return to;
    }

    // 보낸 서비스 인텐트를 확인하고 service_main 에 넘긴다
    private void hand_on(ServiceController<service_main> to, String want) {
        Intent i = sent();
        assertEquals(".service_main " + want, extras(i));
        deliver(to, i);
    }

    private ServiceController<service_main> online() { return deliver(null, new Intent().putExtra("on_line", "1")); }

    // WorkManager 에 들어간 작업(WorkSpec)을 찾는다
    private WorkSpec work(String unique_name) throws Exception {
        WorkManagerImpl wm = WorkManagerImpl.getInstance(app);
        // Takes the first work info under the unique name; none queued throws
        // IndexOutOfBoundsException.
        String id = wm.getWorkInfosForUniqueWork(unique_name).get().get(0).getId().toString();
        // Reads the WorkSpec on a single-thread executor and blocks for the result.
        return Executors.newSingleThreadExecutor().submit(() -> wm.getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
    }

    // 그 Worker 를 WorkerParameters 로 만들어 실행한다 (work-testing 없음)
    private ListenableWorker.Result run(WorkSpec spec) {
        // Uses the spec's id and input data, run attempt 0 and no tags.
        WorkerParameters p = new WorkerParameters(UUID.fromString(spec.id), spec.input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        // Creates the worker from the spec's class name and runs doWork synchronously; the cast
        // assumes a plain Worker.
        return ((Worker) WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, spec.workerClassName, p)).doWork();
    }

    private void alarm() {     // service_main 이 건 반복 알람의 브로드캐스트를 Alarm_Recever 에 전달
        // Takes the next alarm that service_main scheduled and reads the broadcast intent saved in
        // its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        Intent b = shadowOf(a.operation).getSavedIntent();
        assertEquals(Alarm_Recever.class.getName(), b.getComponent().getClassName());
        new Alarm_Recever().onReceive(app, b);
    }

    private void wifi(NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo with the given state; sendBroadcast reaches only registered
        // receivers, and idle() delivers it.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void msg_auto_coin_alarm_notify_with_sound() {
        ServiceController<service_main> s = online();
        push("cmd", "msg", "msg", "공지");
        assertNotEquals(1, shadowOf(s.get()).getLastForegroundNotificationId());   // 푸시 알림(id 1)이 실행중 알림을 덮지 않는다
        // The title carries the PackageName value "Free"; plain messages play mp3_low.
        assertEquals("HD무전기(LTE)-Free|공지 " + R.raw.mp3_low, notice() + " " + sound());
        push("cmd", "auto_coin", "msg", "코인");
        assertEquals("HD무전기(LTE)-Free|코인 " + R.raw.mp3_low, notice() + " " + sound());
        push("cmd", "alarm_in_out", "msg", "입장");
        // The enter/leave alarm plays its own sound.
        assertEquals(R.raw.alarm_in_out, sound());
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);   // 번호를 읽을 권한이 없어도 명령은 처리한다
        push("cmd", "msg", "msg", "권한없음");
        assertEquals("HD무전기(LTE)-Free|권한없음 " + R.raw.mp3_low, notice() + " " + sound());
    }

    // MainActivity 가 떠 있을 때: 렉카 호출은 전화걸기 제안, 1:1 호출은 채널을 잡고 팝업
    @Test
    public void recker_call_and_call_1_1_reach_main_activity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        push("cmd", "recker_call", "number", "01055556666");
        // The call shows a dialog with the number; its positive button opens the dialler.
        AppRun.click(AppRun.wait_dialog("01055556666"), AlertDialog.BUTTON_POSITIVE);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL + " tel:01055556666", dial.getAction() + " " + dial.getData());
        push("cmd", "call_1_1", "ch", "7", "nick_name", "Kim");
        // A 1:1 call while MainActivity is up stores the channel as the latched channel, not
        // my_ch.
        assertEquals("7", ham_su.init_read(app, "my_ch_latch", ""));
        Intent popup = started();
        // The latched channel is offered by popup_msg_box in mode 1.
        assertEquals(popup_msg_box.class.getName() + " 1", popup.getComponent().getClassName() + " " + popup.getStringExtra("mode"));
        assertEquals("1:1무전호출 입니다.|닉네임 : Kim " + R.raw.mp3_low, notice() + " " + sound());
    }

    @Test
    public void call_app_not_running_stores_channel_and_launches() {
        app_not_running();
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        push("cmd", "call", "ch", "7", "nick_name", "Kim");
        // With the app not running the channel is stored straight into my_ch and the start page is
        // launched.
        assertEquals("7", ham_su.init_read(app, "my_ch", ""));
        assertEquals(start_page_activity.class.getName(), started().getComponent().getClassName());
        assertEquals("HD무전기(LTE)-Free|채널: 7, (Kim) 호출입니다.", notice());
        assertEquals(R.raw.call, sound());     // 화면 꺼짐 + 소리 모드
    }

    @Test
    public void call_branches_running_ringer_screen() {
        // 앱 실행중: 채널 그대로, 실행 안 함; 화면 켜짐이면 작은 소리
        push("cmd", "call", "ch", "7", "nick_name", "Kim");
        // The default process list counts as running: my_ch stays 1, nothing is launched, and the
        // screen is on, so mp3_low plays.
        assertEquals("1 null " + R.raw.mp3_low, ham_su.init_read(app, "my_ch", "") + " " + started() + " " + sound());
        // 앱 꺼짐 + 무음 + 화면 꺼짐: 채널 저장, 실행 안 함, 작은 소리
        app_not_running();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        push("cmd", "call", "ch", "8", "nick_name", "Kim");
        // Silent ringer: channel 8 is stored but nothing is launched.
        assertEquals("8 null " + R.raw.mp3_low, ham_su.init_read(app, "my_ch", "") + " " + started() + " " + sound());
        // 1:1 호출: 앱 꺼짐이면 채널 저장 (무음이면 실행 안 함), 소리 모드면 앱 실행
        push("cmd", "call_1_1", "ch", "9", "nick_name", "Kim");
        // A 1:1 call with the app not running stores its channel under call_1_1_ch.
        assertEquals("9 null", ham_su.init_read(app, "call_1_1_ch", "") + " " + started());
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        push("cmd", "call_1_1", "ch", "9", "nick_name", "Kim");
        // In normal ringer mode the same call launches the start page.
        assertEquals(start_page_activity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void error_sends_installed_apps() {
        push("cmd", "error");
        Map<String, String> got = stub.appLists().get(0);
        // The stub records the installed-app list with this device's number as the room.
        assertTrue(got.toString(), got.get("room").equals("BCDEFGHI") && got.get("list").contains("com.elnedor"));
    }

    @Test
    public void new_token_sent_at_login_until_yes() throws Exception {
        String token = "token_0123456789abcdef";
        fcm.onNewToken(token);
        assertEquals(token, ham_su.init_read(app, "fcm", ""));
        ServiceController<service_main> s = online();
        deliver(s, new Intent().putExtra("My_WorkManager_update", "1"));
        // The first login sends the stored token and the next sends an empty one, since sending
        // stops once the pref is "YES".
        assertEquals(token + "|", stub.logins().get(0).get("fcm") + "|" + stub.logins().get(1).get("fcm"));
        int ver = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The flag key combines the version code and PackageName, so a new version or package
        // sends the token again.
        assertEquals("YES", ham_su.init_read(app, "fcm_id_add" + ver + "Free", ""));
    }

    // popup_msg_box (mode 1) OK: 채널 저장 -> MainActivity popup=1 -> service_main 새 채널로 로그인
    @Test
    public void popup_ok_moves_service_to_latched_channel() {
        ServiceController<service_main> s = online();
        ham_su.init_write(app, "my_ch_latch", "7");
        popup_msg_box p = Robolectric.buildActivity(popup_msg_box.class, new Intent().putExtra("mode", "1")).setup().get();
        // OK stores the latched channel under the server URL plus "my_ch" and opens MainActivity
        // with popup=1.
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        assertEquals("7", ham_su.init_read(app, stub.url() + "my_ch", ""));
        Intent main = started();
        assertEquals("1", main.getStringExtra("popup"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent on_line = null;
        // Drains every started-service intent and keeps the last, the one MainActivity sent for
        // the new channel.
        for (Intent i; (i = sent()) != null; ) on_line = i;
        deliver(s, on_line);
        // The second login at the stub is on the latched channel 7.
        assertEquals("7", stub.logins().get(1).get("ch"));
    }

    @Test
    public void popup_auto_ok_and_close() {
        ham_su.init_write(app, "server_url", stub.url());
        ham_su.init_write(app, "my_ch_latch", "5");
        Robolectric.buildActivity(popup_msg_box.class, new Intent().putExtra("mode", "1")).setup();
        // The negative button means auto-confirm: it sets auto_check to YES and applies channel 5.
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);   // 자동확인
        assertEquals("YES 5", ham_su.init_read(app, "auto_check", "") + " " + ham_su.init_read(app, stub.url() + "my_ch", ""));
        assertEquals("1", started().getStringExtra("popup"));
        ham_su.init_write(app, "my_ch_latch", "6");
        popup_msg_box p = Robolectric.buildActivity(popup_msg_box.class, new Intent().putExtra("mode", "1")).setup().get();
        // The neutral button only closes: the stored channel stays 5 and nothing is started.
        AppRun.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);    // 닫기
        assertTrue(p.isFinishing());
        assertEquals("5", ham_su.init_read(app, stub.url() + "my_ch", ""));
        assertNull(started());
    }

    @Test
    public void alarm_restarts_stopped_service() {
        online();
        alarm();
        // service_running was not called, so no service is listed and the alarm starts a new one
        // marked as alarm start 1.
        hand_on(null, "{on_line=1, on_line_alarm=1}");
    }

    @Test
    public void alarm_branches_running_and_run_0() {
        ServiceController<service_main> s = online();
        service_running(true);
        alarm();
        hand_on(s, "{Alarm_Recever_time_update=1}");
        ham_su.init_write(app, "Alarm_Recever_Run", "0");
        // With Alarm_Recever_Run set to "0" the alarm does nothing.
        alarm();
        assertNull(sent());
    }

    @Test
    public void periodic_work_restarts_or_refreshes_service() throws Exception {
        ServiceController<service_main> s = online();
        WorkSpec spec = work("My_WorkManager");
        // The periodic work repeats every 900000 ms, i.e. 15 minutes.
        assertEquals(My_WorkManager.class.getName() + " 900000", spec.workerClassName + " " + spec.intervalDuration);
        assertEquals(ListenableWorker.Result.success(), run(spec));
        // No service listed as running: the worker restarts it as alarm start 1.
        hand_on(null, "{on_line=1, on_line_alarm=1}");
        service_running(true);
        run(spec);
        // A running service is only told to update.
        hand_on(s, "{My_WorkManager_update=1}");
    }

    @Test
    public void auto_run_work_starts_stopped_service_with_volume() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the on_line intent MainActivity sent on start.
        while (sent() != null) { }      // MainActivity 가 보낸 on_line
        long delay = main.sub_auto_run_set(7, 30);
        WorkSpec spec = work("My_WorkManager_Alarm");
        // The scheduled delay matches what sub_auto_run_set returned for 7:30.
        assertEquals(My_WorkManager_Alarm.class.getName() + " " + delay, spec.workerClassName + " " + spec.initialDelay);
        service_running(true);
        run(spec);
        assertNull(sent());             // 실행중이면 보내지 않는다
        service_running(false);
        ham_su.init_write(app, "AutoRun_alarm_setting_vr", "9");
        run(spec);
        // A stopped service is started as alarm start 2, and the stored volume 9 is applied to the
        // music stream.
        hand_on(null, "{on_line=1, on_line_alarm=2}");
        assertEquals(9, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void wifi_change_refreshes_running_service() {
        ServiceController<service_main> s = online();
        service_running(true);
        wifi(NetworkInfo.State.CONNECTED);
        hand_on(s, "{wifi_change_CONNECTED=1}");
    }

    @Test
    public void wifi_branches_call_state_and_disconnect() {
        online();
        service_running(true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        wifi(NetworkInfo.State.CONNECTED);
        // A ringing call makes the receiver ignore the Wi-Fi change.
        assertNull(sent());             // 통화중: 무시
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        wifi(NetworkInfo.State.DISCONNECTED);
        // A disconnect is also passed to a running service, with its own extra.
        assertEquals(".service_main {wifi_change_DISCONNECTED=1}", extras(sent()));
        service_running(false);
        wifi(NetworkInfo.State.CONNECTED);
        // With no service running, the change starts nothing.
        assertNull(sent());             // 서비스가 없으면 시작하지 않는다
    }

    @Test
    public void log_file_holds_line() throws Exception {
        my_log.file(app, "catch_error", "테스트 line");
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "my_log.txt").toPath()));
        // The message is stored URL-encoded (UTF-8, space as "+") after " : ", one line ending in
        // "\n".
        assertTrue(log, log.endsWith(" : %ED%85%8C%EC%8A%A4%ED%8A%B8+line\n"));
    }
}
