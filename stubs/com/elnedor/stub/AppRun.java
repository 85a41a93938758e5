package com.elnedor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.elnedor.ham_su;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * 사용자처럼 앱을 움직이는 도우미 (StartApp 과 테스트가 같이 쓴다).
 * 휴대폰 상태 갖추기, 메인 루퍼를 돌리며 기다리기, 대화상자 버튼 누르기, 권한 승인, 화면 PNG 저장.
 */
public final class AppRun {
    /** 화면을 저장할 폴더 (null = 저장 안 함) */
    public static File screens_dir = null;
    static int screen_no = 0;

    /** 시작화면이 요청하는 권한 */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private AppRun() { }

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * 앱이 스텁 서버를 쓰게 한다: 시작화면은 서버 이름(free-server.example 등)을 찾지 못하면 저장된 Free_url/Enterprise_url 을 쓴다.
     * 이름 조회 실패는 JVM 이 잠시 기억하므로 미리 한 번 조회해 두면 시작화면의 조회 쓰레드가 곧바로 끝난다.
     */
    public static void point_at(StubServer stub) {
        ham_su.init_write(app(), "Free_url", stub.url());
        ham_su.init_write(app(), "Enterprise_url", stub.url());
        for (String host : new String[]{"free-server.example", "enterprise-server.example"}) {
            try { InetAddress.getByName(host); } catch (Exception e) { /* 찾지 못함 = 예상대로 */ }
        }
    }

    /** 스텁 서버(stubs/stub_data.txt)를 켜고, 휴대폰을 갖추고(Wi-Fi 켬/끔), 앱이 그 서버를 쓰게 한다 */
    public static StubServer start_stub(boolean wifi_on) {
        StubServer stub = new StubServer(new File("stubs/stub_data.txt")).start();
        phone(wifi_on);
        point_at(stub);
        return stub;
    }

    /** 한국 휴대폰: 유심 번호 01012345678, 통신사 데이터(모바일) 연결, Wi-Fi 켬/끔 */
    public static void phone(boolean wifi_on) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        app().getSystemService(WifiManager.class).setWifiEnabled(wifi_on);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 조건이 맞을 때까지 메인 루퍼를 돌린다 (시계를 50ms 씩 진행, 백그라운드 쓰레드를 위해 실제로도 50ms 쉰다). 20초 넘으면 실패 */
    public static void wait_until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!cond.getAsBoolean()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("시간 초과: " + what);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** 제목이나 내용에 text 가 든 대화상자가 보일 때까지 기다린다 */
    public static AlertDialog wait_dialog(String text) {
        final AlertDialog[] found = {null};
        wait_until("대화상자 '" + text + "'", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) return false;
            ShadowAlertDialog s = shadowOf(d);
            if (!(s.getTitle() + "\n" + s.getMessage()).contains(text)) return false;
            found[0] = d;
            return true;
        });
        return found[0];
    }

    /** 대화상자 버튼 누르기 (which = AlertDialog.BUTTON_POSITIVE / _NEGATIVE / _NEUTRAL) */
    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 다음에 시작된 Activity 의 인텐트를 기다린다 */
    public static Intent wait_started() {
        final Intent[] got = {null};
        wait_until("Activity 시작", () -> (got[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return got[0];
    }

    /** 시스템처럼 권한 요청에 답한다: 권한 화면(시작된 인텐트)을 닫고, 요청된 권한을 모두 승인하고 onRequestPermissionsResult 를 부른다 */
    public static void grant_as_system(Activity a) {
        Intent screen = shadowOf(app()).getNextStartedActivity();
        if (screen == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(screen.getAction()))
            throw new AssertionError("권한 요청 화면이 없음: " + screen);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // Every requested permission is granted here with no choice. The real system shows a
        // dialog where the user may deny some, and the results then carry PERMISSION_DENIED for
        // those.
        shadowOf(app()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 화면 저장: Activity 화면 위에 (있으면) 대화상자를 어둡게 겹쳐 screens_dir/NN_name.png 로. screens_dir 이 null 이면 아무것도 안 함 */
    public static void shot(String name, Activity a, Dialog d) {
        if (screens_dir == null) return;
        try {
            shadowOf(Looper.getMainLooper()).idle();   // 새로 뜬 창의 배치(layout)를 마친다
            View back = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawColor(Color.WHITE);
            back.draw(c);
            if (d != null) {
                View front = d.getWindow().getDecorView();
                c.drawColor(0x99000000);
                c.translate((b.getWidth() - front.getWidth()) / 2f, (b.getHeight() - front.getHeight()) / 2f);
                front.draw(c);
            }
            screens_dir.mkdirs();
            File f = new File(screens_dir, String.format("%02d_%s.png", ++screen_no, name));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("화면 저장: " + f);
        } catch (Exception e) {
            throw new AssertionError("shot(" + name + ")", e);
        }
    }
}
