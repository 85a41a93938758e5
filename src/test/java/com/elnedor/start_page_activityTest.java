/*
 * Drives start_page_activity through its startup branches on a Korean-locale Robolectric phone
 * backed by a StubServer, checking which dialog shows or which Activity starts. setUp clears
 * static state that an earlier test can leave behind and starts the stub with Wi-Fi off; tearDown
 * stops it. start_returning stores the consent, edition and selection values and grants the
 * permissions before building the screen. Each test then sets the stub's user state, maintenance
 * flag or latest version and waits for the dialog or intent that results.
 */
package com.elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.StartApp;
import com.elnedor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

// 시작화면의 일: 새 사용자의 전체 흐름과, 시작화면이 확인하는 각 갈래의 끝 (한국어 휴대폰, 스텁 서버)
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
public class start_page_activityTest {
    private StubServer stub;
    private Context ctx;

    @Before
    public void setUp() {
        ctx = AppRun.app();
        MainActivity.imgBtn_server_connected = null;   // 앞 테스트의 메인화면이 남긴 값
        // The Enterprise test expects this to be 1, so it must start every test at 0.
        service_main.free_7_day = 0;
        // false means Wi-Fi off and mobile data active, which the start screen accepts.
        stub = AppRun.start_stub(false);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // 다시 실행하는 사용자: 동의/권한/버전선택을 마친 상태로 시작화면을 띄운다
    private start_page_activity start_returning(String edition) {
        ham_su.init_write(ctx, "init_gps", "OK");
        ham_su.init_write(ctx, "PackageName", edition);
        ham_su.init_write(ctx, "app_select", "1");
        shadowOf(AppRun.app()).grantPermissions(AppRun.PERMISSIONS);
        // setup runs create, start and resume; delayed looper work runs only when a test idles the
        // looper.
        return Robolectric.buildActivity(start_page_activity.class).setup().get();
    }

    @Test
    public void new_user_start_job_opens_MainActivity() {
        Intent main = StartApp.new_user(stub);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("OK", ham_su.init_read(ctx, "init_gps", ""));
        assertEquals("Free", ham_su.init_read(ctx, "PackageName", ""));
        List<String> seen = stub.requests();
        // Passing seen.toString() as the message shows which pages were actually requested if the
        // check fails.
        assertTrue(seen.toString(), seen.contains("lte_ver_update_check") && seen.contains("lte_number_cut_check"));
    }

    // 번호 삭제여부 확인은 작업 쓰레드에서: UI 쓰레드(메인 루퍼)를 돌리지 않아도 서버에 닿는다
    @Test
    public void number_check_is_made_off_the_main_thread() throws Exception {
        start_page_activity a = start_returning("Free");      // 시계를 돌리지 않았으니 250ms 뒤의 sub_main 은 아직
        a.server_url = stub.url();                              // sub_main 이 정할 값
        a.my_number = "ABABCDEFGHI";
        // Called directly with no looper idling, so the stub sees the request only if the check
        // runs on a worker thread.
        a.sub_Async_elnedor_free_run_check();
        long end = System.currentTimeMillis() + 10000;
        while (!stub.requests().contains("lte_number_cut_check")) {   // 메인 루퍼를 돌리지 않고 기다린다
            assertTrue("번호 확인이 UI 쓰레드를 기다림", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // wait_started idles the looper, letting the worker's result reach the UI and open
        // MainActivity.
        assertEquals(MainActivity.class.getName(), AppRun.wait_started().getComponent().getClassName());
    }

    // 영어 휴대폰: 위치 동의 뒤 권한설정 안내에 영어 설명이 나온다
    @Test
    @Config(qualifiers = "en-rUS")
    public void english_phone_permission_guide_shows_its_text() {
        Robolectric.buildActivity(start_page_activity.class).setup();
        // Accepting the location-consent dialog moves on to the permission guide, matched by its
        // English text.
        AppRun.click(AppRun.wait_dialog("GPS Setting"), AlertDialog.BUTTON_POSITIVE);
        AppRun.wait_dialog("Authority setting guide\n[Microphone]");
    }

    @Test
    public void no_internet_and_wifi_on_with_mobile_data_show_their_dialogs() {
        // With no active network, the start screen must report error (3).
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start_returning("Free");
        AppRun.wait_dialog("인터넷 연결상태 확인해주세요.(3)");     // 인터넷접속 에러 (3)

        AppRun.phone(true);     // Wi-Fi 켜짐, 통신사 데이터로 연결
        start_returning("Free");
        AppRun.wait_dialog("WiFi장치 끄고 실행해주세요");
        // Neither blocked start may launch an Activity.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void number_check_DEL_and_SERVER_READY_show_their_dialogs() {
        // BCDEFGHI is the encoded form of the phone number 01012345678, so this state applies to
        // the user under test.
        stub.setUserState("BCDEFGHI", "DEL");
        start_returning("Free");
        AppRun.wait_dialog("무전기앱 접속차단");

        stub.setUserState("BCDEFGHI", "OK");
        stub.setMaintenance(true);
        start_returning("Free");
        AppRun.wait_dialog("서버 점점중입니다.");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void newer_version_on_server_shows_update_dialog() {
        stub.setLatestVer(101);     // 앱 versionCode 100
        start_returning("Free");
        AppRun.wait_dialog("버전 업데이트후 사용해주시기 바랍니다.");
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    @Test
    public void enterprise_trial_CLOSE_opens_MainActivity_on_channel_1() {
        // A channel other than 1 is stored first, so the test can see the trial path reset it to
        // 1.
        ham_su.init_write(ctx, "my_ch", "7");
        start_returning("Enterprise");
        Intent main = AppRun.wait_started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", ham_su.init_read(ctx, "my_ch", ""));
        assertEquals(1, service_main.free_7_day);
        assertTrue(stub.requests().contains("lte_free_run_check"));
    }
}
