/*
 * Runs the walkie-talkie as a foreground service. onCreate loads settings, registers key and
 * network receivers, schedules periodic work and a repeating alarm, and starts GPS. onStartCommand
 * acts on whichever string extras the intent carries: it logs in on a background thread, starts
 * the one receive loop, toggles push-to-talk or plays tone previews. A record thread fills
 * record_buf until sending is cleared; sub_send_stop then joins it and uploads the clip on a new
 * thread. The receive loop polls every second while not sending, then downloads and plays each
 * clip between sender popups. Volatile flags coordinate these threads, and public statics expose
 * login results and position to the screens.
 */
package com.elnedor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service of the walkie-talkie: logs in to the server, records and sends clips on a
 * push-to-talk press, polls the channel for new clips and plays them with the sender's image.
 * EarphoneKeyEvent builds one with new only to read app_back_ground, so the constructor does nothing.
 */
public class service_main extends Service {

    // 화면들이 읽는 공용 값 (문자열은 null 이 되지 않는다)
    public static String server_url = "", server_url_static = "", server_url_latch = "", server_url_link = "";
    /**
     * sub_login sets check_ea and R_ver only to an all-digit line or "0", and sets recker_check
     * and server_url_link to the trimmed server line, or "" when the reply is too short.
     */
    public static String my_ch = "1", check_ea = "0", dev_ch = "0", my_number = "", R_ver = "0", recker_check = "";
    /**
     * english_change is 1 when ham_su.getSystemLanguage() returns 0 and selects the English
     * notification text; option_battery_low is read from settings in onCreate, falling back to 0
     * when unreadable.
     */
    public static int dev_mode = 0, english_change = 0, free_7_day = 0, option_battery_low = 0, app_back_ground = 0;
    /**
     * sub_login broadcasts it to the screens as "1" or "0", and onDestroy resets it to 0.
     */
    public static int server_connected = 0;     // 로그인 성공 1, 아니면 0
    /**
     * Latitude (x) and longitude (y) of the latest GPS fix, 0 until one arrives; every uploaded
     * clip carries them.
     */
    public static double get_gps_point_1_x = 0, get_gps_point_1_y = 0;

    // 서비스 내부 상태
    String nick = "";
    /**
     * Sent as "last" in each list poll and moved to each clip's id once it has been handled; it
     * lives only in memory, so a new service instance starts again from "0".
     */
    String last_id = "0";                       // 마지막으로 받은 무전 번호
    /**
     * option_chk_user_ptt set to 1 adds start and end tones around sending; the volumes are steps
     * from 1 to 10 that play_tone scales, with defaults 5, 5 and 10 when the settings are
     * unreadable.
     */
    int option_chk_user_ptt = 0, user_ptt_volume_start = 5, user_ptt_volume_end = 5, user_ptt_volume_em = 10;
    /**
     * The record thread loops while this is true, the receive loop skips polling, and
     * sub_receive_check stops before the next clip.
     */
    volatile boolean sending = false;           // 송신(녹음) 중
    /**
     * Cleared by sub_em_trans and onDestroy to cut a clip short inside sub_audio_play's wait loop.
     */
    volatile boolean playing = false;           // 수신 재생 중
    /**
     * Together with destroyed, this keeps sub_receive_start from starting a second loop; only
     * onDestroy clears it.
     */
    volatile boolean receive_run = false;       // 수신 루프 동작
    volatile boolean destroyed = false;         // onDestroy 후 true
    Thread record_thread, receive_thread;
    /**
     * A fresh buffer for each press, written only by the record thread and read by sub_send_stop
     * after the join.
     */
    ByteArrayOutputStream record_buf;
    /**
     * At most one tone player is held; play_tone releases the previous one before creating the
     * next.
     */
    MediaPlayer tone_player;
    int tone_res = 0;                           // 마지막으로 재생한 신호음
    float tone_volume = 0;                      // 마지막 신호음 볼륨 (0.1 ~ 1.0)
    BroadcastReceiver earphone_receiver, wifi_receiver;
    LocationManager location_manager;
    LocationListener location_listener;

    /**
     * The service is only started, never bound, so binding gets null.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        // All steps share one try, so an exception in any step skips every step after it and is
        // only logged.
        try {
            english_change = (ham_su.getSystemLanguage() == 0) ? 1 : 0;
            sub_foreground();   // startForegroundService 대응: 먼저 실행
            option_battery_low = sub_int(ham_su.init_read(this, "option_battery_low", "0"), 0);
            sub_ptt_settings_load();
            sub_settings_load();    // on_line 전에 온 명령(키 누름 등)도 서버 주소/채널/닉네임을 안다
            sub_my_number();
            sub_receivers_register();
            sub_work_alarm_start();
            sub_gps_start();
        } catch (Exception e) {
            my_log.file(this, "catch_error", "service_main-onCreate(),Exception e=" + e);
        }
    }

    // 알림 채널을 만들고 포그라운드로 실행
    void sub_foreground() {
        try {
            // The channel id comes from the package name; creating a channel again with the same
            // id does not add a second channel.
            String channel_id = getPackageName() + ".service";
            String text = (english_change == 1) ? "Walkie-talkie is running" : "무전기 동작중";
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // IMPORTANCE_LOW keeps the ongoing notification silent.
                nm.createNotificationChannel(new NotificationChannel(channel_id, text, NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, channel_id);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(text).setOngoing(true);
            startForeground(2, builder.build());   // 1 은 푸시 알림(MyFirebaseMessagingService)이 쓴다
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_foreground(),Exception e=" + e);
        }
    }

    // 이어폰 버튼, 볼륨키, WiFi 변경 수신기 등록
    void sub_receivers_register() {
        try {
            IntentFilter key_filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            // This action string is not a public constant; adding it lets volume key changes reach
            // EarphoneKeyEvent alongside media buttons.
            key_filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            earphone_receiver = new EarphoneKeyEvent();
            wifi_receiver = new wifi_connection();
            IntentFilter wifi_filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // From Android 13, receivers registered at runtime must state their export flag; older
            // versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(earphone_receiver, key_filter, Context.RECEIVER_EXPORTED);
                registerReceiver(wifi_receiver, wifi_filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(earphone_receiver, key_filter);
                registerReceiver(wifi_receiver, wifi_filter);
            }
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_receivers_register(),Exception e=" + e);
        }
    }

    // Alarm_Recever 로 가는 알람 (켜기/끄기에 같은 PendingIntent 사용)
    PendingIntent sub_alarm_intent() {
        // Request code 0, the same component and the same flags each time, so the PendingIntent
        // built in onDestroy matches the scheduled one and cancel() finds it.
        return PendingIntent.getBroadcast(this, 0, new Intent(this, Alarm_Recever.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 주기 작업(My_WorkManager, 15분)과 반복 알람(10분) 시작
    void sub_work_alarm_start() {
        try {
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(My_WorkManager.class, 15, TimeUnit.MINUTES).build();
            // KEEP leaves already enqueued work with this name untouched, so repeated onCreate
            // calls do not restart its 15-minute period.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("My_WorkManager", ExistingPeriodicWorkPolicy.KEEP, work);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_work_alarm_start()-work,Exception e=" + e);
        }
        try {
            // Set to "1" here and to "0" in onDestroy, so other code can tell whether the alarm is
            // meant to run.
            ham_su.init_write(this, "Alarm_Recever_Run", "1");
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 10 × 60 × 1000 = 600000 ms; the first fire comes one interval from now, and inexact
            // repeating lets the system batch wake-ups.
            long interval = 10 * 60 * 1000L;
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, sub_alarm_intent());
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_work_alarm_start()-alarm,Exception e=" + e);
        }
    }

    // GPS 위치 수신 (위도 -> x, 경도 -> y)
    void sub_gps_start() {
        try {
            // Without fine-location permission no updates are requested, and the coordinates keep
            // their previous values (0 at first).
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
            location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            location_listener = new LocationListener() {
                public void onLocationChanged(Location location) { sub_gps_set(location); }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                public void onProviderEnabled(String provider) {}
                public void onProviderDisabled(String provider) {}
            };
            // Asks for GPS updates at most every 1000 ms with no minimum distance.
            location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, location_listener);
            // Seeds the coordinates from the last known fix before the first update; sub_gps_set
            // ignores null.
            sub_gps_set(location_manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_gps_start(),Exception e=" + e);
        }
    }

    void sub_gps_set(Location location) {
        // A null location leaves the previous coordinates in place.
        if (location == null) return;
        get_gps_point_1_x = location.getLatitude();
        get_gps_point_1_y = location.getLongitude();
    }

    // 내 전화번호: "010"+뒤 8자리 숫자, 모르면 ""
    void sub_my_number() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone permission this throws, and the catch falls back to "".
            String number = tm.getLine1Number();
            number = (number == null) ? "" : number.replaceAll("[^0-9]", "");
            // Example: "+82 10-1234-5678" gives digits "821012345678", whose last 8 "12345678"
            // become "01012345678"; a number of 8 or fewer digits is kept as its bare digits.
            if (number.length() > 8) number = "010" + number.substring(number.length() - 8);
            my_number = number;
        } catch (Exception e) {
            my_number = "";
            my_log.file(this, "catch_error", "sub_my_number(),Exception e=" + e);
        }
    }

    // 시작 화면이 저장한 설정 읽기 (on_line, 재로그인 때 사용)
    void sub_settings_load() {
        try {
            // The static and latch URLs start equal to the stored server URL, and both values are
            // written back to settings.
            server_url = ham_su.server_url_read(this);
            server_url_static = server_url;
            server_url_latch = server_url;
            ham_su.init_write(this, "server_url", server_url);
            ham_su.init_write(this, "server_url_static", server_url_static);
            my_ch = ham_su.init_read(this, "my_ch", "1");
            // An empty or null channel falls back to "1".
            if (my_ch == null || my_ch.length() == 0) my_ch = "1";
            nick = ham_su.init_read(this, "my_nick_name", "");
            if (nick == null) nick = "";
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_settings_load(),Exception e=" + e);
        }
    }

    // 신호음 설정 읽기
    void sub_ptt_settings_load() {
        try {
            // Each value falls back to its default when unreadable, through sub_int.
            option_chk_user_ptt = sub_int(ham_su.init_read(this, "option_chk_user_ptt", "0"), 0);
            user_ptt_volume_start = sub_int(ham_su.init_read(this, "user_ptt_volume_start", "5"), 5);
            user_ptt_volume_end = sub_int(ham_su.init_read(this, "user_ptt_volume_end", "5"), 5);
            user_ptt_volume_em = sub_int(ham_su.init_read(this, "user_ptt_volume_em", "10"), 10);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_ptt_settings_load(),Exception e=" + e);
        }
    }

    static int sub_int(String s, int def) {
        // Trims first, so " 7 " gives 7; null, empty or non-numeric text gives def, e.g.
        // sub_int("abc", 5) is 5.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    // 설정을 다시 읽고 백그라운드에서 로그인
    void sub_login_thread() {
        // Settings are reread on the calling thread, so the login uses the current URL, channel
        // and nickname; the network call runs on a new thread.
        sub_settings_load();
        new Thread(new Runnable() { public void run() { sub_login(); } }).start();
    }

    // 서버 로그인, 응답: OK / recker_check / check_ea / server_url_link / R_ver
    synchronized void sub_login() {
        try {
            // The edition is "Enterprise" only when str_check returns 1 for the stored
            // PackageName, otherwise "Free".
            String edition = (ham_su.str_check(ham_su.init_read(this, "PackageName", ""), "Enterprise") == 1) ? "Enterprise" : "Free";
            int ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Example: version 12 Free gives key "fcm_id_add12Free"; the stored token is sent
            // until a successful login with a non-empty token marks that key "YES", and later
            // logins send "".
            String fcm_key = "fcm_id_add" + ver + edition;
            String token = "";
            if (!"YES".equals(ham_su.init_read(this, fcm_key, ""))) token = ham_su.init_read(this, "fcm", "");
            if (token == null) token = "";
            String reply = ham_su.server_post(this, server_url, "lte_login", "my_number", ham_su.number_code(my_number),
                    "ch", my_ch, "nick", nick, "ver", "" + ver, "edition", edition, "fcm", token);
            // A limit of -1 keeps trailing empty lines; a null reply becomes "", so line[0] is not
            // "OK" and the login counts as failed.
            String[] line = (reply == null ? "" : reply).split("\n", -1);
            if ("OK".equals(line[0].trim())) {
                if (token.length() > 0) ham_su.init_write(this, fcm_key, "YES");
                recker_check = (line.length > 1) ? line[1].trim() : "";
                // Example: "OK\nPLAY\n3\n\n7" gives recker_check "PLAY", check_ea "3",
                // server_url_link "" and R_ver "7"; a third line "x" would give check_ea "0".
                check_ea = (line.length > 2 && line[2].trim().matches("[0-9]+")) ? line[2].trim() : "0";
                server_url_link = (line.length > 3) ? line[3].trim() : "";
                R_ver = (line.length > 4 && line[4].trim().matches("[0-9]+")) ? line[4].trim() : "0";
                server_connected = 1;
            } else {
                server_connected = 0;
            }
            my_log.file(this, "catch_error", "sub_login(),reply=" + reply);
        } catch (Exception e) {
            server_connected = 0;
            my_log.file(this, "catch_error", "sub_login(),Exception e=" + e);
        }
        // In its own try, so the screens are told the result after success, after failure and
        // after an exception.
        try {
            Intent intent = new Intent("service_to_activity");
            intent.putExtra("server_connected", server_connected == 1 ? "1" : "0");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_login()-broadcast,Exception e=" + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent comes from a sticky restart and carries nothing to dispatch.
            if (intent == null) return START_STICKY;
            // Only the presence of each key matters, and the checks are independent, so one intent
            // can trigger several branches.
            if (intent.getStringExtra("on_line") != null) {
                // With on_line_alarm "2", the music volume is set before logging in.
                if ("2".equals(intent.getStringExtra("on_line_alarm"))) sub_alarm_volume();
                sub_login_thread();
                sub_receive_start();
            }
            if (sub_has(intent, "My_WorkManager_update", "Alarm_Recever_time_update", "wifi_change_CONNECTED", "wifi_change_DISCONNECTED")) {
                sub_login_thread();
                sub_receive_start();    // 재시작된 서비스도 수신을 이어간다
            }
            if (sub_has(intent, "background_KeyEvent", "volume_background_KeyEvent")) sub_ptt_toggle();
            if (sub_has(intent, "em_trans")) sub_em_trans();
            if (sub_has(intent, "user_ptt_checkbox", "user_ptt_volume_start", "user_ptt_volume_end", "user_ptt_volume_em"))
                sub_ptt_settings_load();
            // Settings are reloaded so a just-saved volume is used; start wins over end, and end
            // wins over emergency, when several keys are present.
            if (sub_has(intent, "user_ptt_volume_start_play", "user_ptt_volume_end_play", "user_ptt_volume_em_play")) {
                sub_ptt_settings_load();
                if (sub_has(intent, "user_ptt_volume_start_play")) play_tone(R.raw.ptt_start, user_ptt_volume_start);
                else if (sub_has(intent, "user_ptt_volume_end_play")) play_tone(R.raw.ptt_end, user_ptt_volume_end);
                else play_tone(R.raw.ptt_em, user_ptt_volume_em);
            }
        } catch (Exception e) {
            my_log.file(this, "catch_error", "onStartCommand(),Exception e=" + e);
        }
        // START_STICKY asks the system to restart the service with a null intent after it is
        // killed.
        return START_STICKY;
    }

    // 인텐트에 키 중 하나라도 있으면 true
    static boolean sub_has(Intent intent, String... keys) {
        // getStringExtra returns null for extras that are not strings, so those count as absent.
        for (String key : keys) if (intent.getStringExtra(key) != null) return true;
        return false;
    }

    // 자동실행 알람: 음악 볼륨을 저장된 "Volume" 으로 (최대값 이하)
    void sub_alarm_volume() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = sub_int(ham_su.init_read(this, "Volume", "15"), 15);
            // Clamped between 0 and the stream maximum: a saved 20 with a maximum of 15 gives 15,
            // and an unreadable value gives 15 before the clamp.
            volume = Math.max(0, Math.min(volume, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_alarm_volume(),Exception e=" + e);
        }
    }

    // 신호음 재생 (볼륨 1~10)
    synchronized void play_tone(int raw_res, int volume_1_to_10) {
        try {
            tone_res = raw_res;
            // Out-of-range steps are clamped: 0 gives 0.1, 7 gives 0.7 and 15 gives 1.0.
            tone_volume = Math.max(1, Math.min(10, volume_1_to_10)) / 10f;
            // A tone still playing is cut off by the new one.
            if (tone_player != null) { tone_player.release(); tone_player = null; }
            tone_player = MediaPlayer.create(this, raw_res);
            // MediaPlayer.create returns null when the resource can't be prepared; no tone plays
            // then.
            if (tone_player == null) return;
            tone_player.setVolume(tone_volume, tone_volume);
            tone_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clears the field only if it still holds this player, so a newer tone is not
                    // forgotten.
                    if (tone_player == mp) tone_player = null;
                }
            });
            tone_player.start();
        } catch (Exception e) {
            my_log.file(this, "catch_error", "play_tone(),Exception e=" + e);
        }
    }

    // 무전 버튼: 처음 누르면 송신 시작, 다시 누르면 송신 끝
    synchronized void sub_ptt_toggle() {
        // Synchronized, so two quick presses cannot both start recording.
        if (sending) sub_send_stop();
        else sub_send_start();
    }

    // 긴급무전: 재생을 멈추고 긴급음 후 송신 시작
    synchronized void sub_em_trans() {
        try {
            // Cutting playback lets a clip in progress end within one 20 ms wait step.
            playing = false;
            // When already sending, recording continues and only the emergency tone is added.
            if (!sending) sub_send_start();
            play_tone(R.raw.ptt_em, user_ptt_volume_em);    // 시작음 뒤에 울려 긴급음이 끊기지 않게
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_em_trans(),Exception e=" + e);
        }
    }

    // 녹음 시작 (8000Hz, 모노, 16bit PCM)
    synchronized void sub_send_start() {
        try {
            if (option_chk_user_ptt == 1) play_tone(R.raw.ptt_start, user_ptt_volume_start);
            // The thread writes to its captured out, so a later press that replaces record_buf
            // does not redirect a running thread.
            record_buf = new ByteArrayOutputStream();
            sending = true;
            final ByteArrayOutputStream out = record_buf;
            record_thread = new Thread(new Runnable() {
                public void run() {
                    AudioRecord recorder = null;
                    try {
                        // 1600 bytes is 0.1 s at 8000 samples/s × 2 bytes, used as the floor for
                        // the recorder buffer.
                        int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
                        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                        recorder.startRecording();
                        byte[] buf = new byte[1600];    // 한 번에 0.1초씩 읽는다
                        // start anchors the pacing below: after 500 ms the buffer may hold at most
                        // 500 × 16 + 1600 = 9600 bytes before the loop sleeps.
                        long start = System.currentTimeMillis();
                        while (sending) {
                            int n = recorder.read(buf, 0, buf.length);
                            if (n > 0) out.write(buf, 0, n);
                            else Thread.sleep(5);   // 읽은 것이 없으면 잠시 쉰다
                            // 실제 시간(16 바이트/ms)보다 앞서면 따라올 때까지 쉰다
                            while (sending && out.size() > (System.currentTimeMillis() - start) * 16 + buf.length) Thread.sleep(5);
                        }
                    } catch (Exception e) {
                        my_log.file(service_main.this, "catch_error", "sub_send_start()-record,Exception e=" + e);
                    }
                    // The recorder is stopped and released on every exit, whether sending was
                    // cleared or an exception occurred.
                    try { if (recorder != null) { recorder.stop(); recorder.release(); } } catch (Exception e) {}
                }
            });
            record_thread.start();
        } catch (Exception e) {
            // Resetting the flag makes the next press try to start again instead of stopping.
            sending = false;
            my_log.file(this, "catch_error", "sub_send_start(),Exception e=" + e);
        }
    }

    // 녹음 끝, 종료음 후 서버로 전송
    synchronized void sub_send_stop() {
        try {
            sending = false;
            // Waits up to 2 s for the last read and the recorder release; the buffer is taken even
            // if the thread is still running.
            if (record_thread != null) record_thread.join(2000);
            record_thread = null;
            if (option_chk_user_ptt == 1) play_tone(R.raw.ptt_end, user_ptt_volume_end);
            // record_buf is null only before the first start; an empty array is still uploaded.
            final byte[] pcm = (record_buf == null) ? new byte[0] : record_buf.toByteArray();
            // Uploading on a new thread keeps the network call outside the service monitor.
            new Thread(new Runnable() { public void run() { sub_voice_send(pcm); } }).start();
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_send_stop(),Exception e=" + e);
        }
    }

    // 녹음한 무전을 채널로 전송 (녹음된 것이 없어도 보낸다)
    String sub_voice_send(byte[] pcm) {
        try {
            // NO_WRAP keeps the Base64 data free of line breaks; the reply text is returned, or
            // "error" after an exception.
            String reply = ham_su.server_post(this, server_url, "lte_voice_send", "my_number", ham_su.number_code(my_number),
                    "ch", my_ch, "nick", nick, "x", "" + get_gps_point_1_x, "y", "" + get_gps_point_1_y,
                    "data", Base64.encodeToString(pcm, Base64.NO_WRAP));
            my_log.file(this, "catch_error", "sub_voice_send(),bytes=" + pcm.length + ",reply=" + reply);
            return reply;
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_voice_send(),Exception e=" + e);
            return "error";
        }
    }

    // 수신 루프 시작 (한 번만)
    synchronized void sub_receive_start() {
        try {
            // Returns at once when a loop already runs or the service is destroyed.
            if (receive_run || destroyed) return;
            receive_run = true;
            receive_thread = new Thread(new Runnable() {
                public void run() {
                    while (receive_run && !destroyed) {
                        // Each poll, including any playback, finishes before the 1 s sleep, so
                        // polls never overlap; the interrupt from onDestroy breaks the sleep and
                        // ends the loop.
                        if (!sending) sub_receive_check();
                        try { Thread.sleep(1000); } catch (InterruptedException e) { break; }
                    }
                }
            });
            receive_thread.start();
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_receive_start(),Exception e=" + e);
        }
    }

    // 새 무전 목록 확인: 첫 줄 개수, 이후 3줄씩 (번호, 보낸이 코드, 닉네임). 재생한 개수를 돌려준다.
    int sub_receive_check() {
        int played = 0;
        try {
            // With no server URL, no request is made.
            if (server_url.length() == 0) return 0;
            String reply = ham_su.server_post(this, server_url, "lte_voice_list", "my_number", ham_su.number_code(my_number),
                    "ch", my_ch, "last", last_id);
            // A null reply, or one for which str_check finds "error", counts as no clips.
            if (reply == null || ham_su.str_check(reply, "error") == 1) return 0;
            String[] line = reply.split("\n", -1);
            // Example: "2\n41\nS1\nKim\n42\nS2\nLee" gives count 2 and plays clips 41 and 42,
            // leaving last_id "42"; the loop also stops early when lines run out or sending
            // starts.
            int count = sub_int(line[0], 0);
            for (int i = 0; i < count && 3 * i + 2 < line.length && !sending && !destroyed; i++) {
                String id = line[3 * i + 1].trim();
                // The id and sender lines are required by the loop condition; a missing nickname
                // line becomes "".
                sub_play_clip(id, line[3 * i + 2].trim(), (3 * i + 3 < line.length) ? line[3 * i + 3] : "");
                // Runs after sub_play_clip returns, whether or not the clip downloaded.
                last_id = id;
                played++;
            }
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_receive_check(),Exception e=" + e);
        }
        return played;
    }

    // 무전 하나: 내려받고, 보낸이 사진 팝업, (화면 꺼짐이면 긴급 팝업), 재생, 팝업 닫기
    void sub_play_clip(String id, String sender, String nick_name) {
        try {
            // Download and playback block this receive thread for the clip's whole length.
            byte[] pcm = ham_su.server_download(this, server_url, "lte_voice_down", "id", id);
            if (pcm == null) return;    // 내려받기 실패: 건너뛴다
            File image = new File(getExternalFilesDir(null), sender);
            // The sender's image is cached in the app's external files directory under the sender
            // name and fetched only when absent.
            if (!image.exists() && sender.length() > 0) ham_su.HttpFileDownload(this, server_url, sender, sender, "1");
            sub_popup(popup_image_box.class, "image_name", sender);
            // A non-interactive screen adds the emergency popup around playback, and it is closed
            // afterwards.
            boolean em_popup = !((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();
            if (em_popup) sub_popup(popup_em_stop.class, null, null);
            sub_audio_play(pcm);
            sub_popup(popup_image_box.class, "close", "1");
            if (em_popup) sub_popup(popup_em_stop.class, "close", "1");
            my_log.file(this, "catch_error", "sub_play_clip(),id=" + id + ",nick=" + nick_name + ",bytes=" + pcm.length);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_play_clip(),Exception e=" + e);
        }
    }

    // 팝업 실행 (close 는 이미 떠 있는 팝업에 전달)
    void sub_popup(Class<?> cls, String key, String value) {
        try {
            Intent intent = new Intent(this, cls);
            // Starting an activity from a service context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SINGLE_TOP delivers the close extra to the popup already on top instead of stacking
            // a new one.
            if ("close".equals(key)) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (key != null) intent.putExtra(key, value);
            startActivity(intent);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_popup(),Exception e=" + e);
        }
    }

    // PCM 재생 (8000Hz, 모노, 16bit), 길이만큼 기다리고 playing=false 면 멈춘다
    void sub_audio_play(byte[] pcm) {
        AudioTrack track = null;
        try {
            // Masking the low bit drops an odd trailing byte, so the track gets whole 16-bit
            // samples; 0 or 1 byte returns without playing.
            int size = pcm.length & ~1;
            if (size == 0) return;
            playing = true;
            // A static track sized exactly to the clip holds all of it before play().
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
            track.write(pcm, 0, size);
            track.play();
            // Example: 16000 bytes are 8000 samples, so 16000 × 1000 / 16000 = 1000 ms of waiting.
            long end = System.currentTimeMillis() + size * 1000L / 16000;   // 실제 시간으로 기다린다
            while (playing && System.currentTimeMillis() < end) Thread.sleep(20);
        } catch (Exception e) {
            my_log.file(this, "catch_error", "sub_audio_play(),Exception e=" + e);
        }
        // The flag is reset and the track released even after an exception.
        playing = false;
        try { if (track != null) { track.stop(); track.release(); } } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        try {
            // The flags are set first so that the record, receive and playback loops see them and
            // exit; the interrupt wakes the receive loop from its sleep.
            receive_run = false;
            destroyed = true;
            sending = false;
            playing = false;
            if (receive_thread != null) receive_thread.interrupt();
            if (earphone_receiver != null) unregisterReceiver(earphone_receiver);
            if (wifi_receiver != null) unregisterReceiver(wifi_receiver);
            // The fields are nulled after unregistering.
            earphone_receiver = wifi_receiver = null;
            if (location_manager != null && location_listener != null) location_manager.removeUpdates(location_listener);
            ham_su.init_write(this, "Alarm_Recever_Run", "0");
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sub_alarm_intent());
            if (tone_player != null) { tone_player.release(); tone_player = null; }
        } catch (Exception e) {
            my_log.file(this, "catch_error", "service_main-onDestroy(),Exception e=" + e);
        }
        try {
            // Cancelled in its own try, so a failure in the teardown above does not stop this
            // cancel.
            WorkManager.getInstance(this).cancelUniqueWork("My_WorkManager");
        } catch (Exception e) {
            my_log.file(this, "catch_error", "service_main-onDestroy()-work,Exception e=" + e);
        }
        server_connected = 0;
        // Removes the foreground notification along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }
}
