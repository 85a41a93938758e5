/*
 * Drives the wrecker list and device list screens through MainActivity's menu against a StubServer
 * on a Robolectric device, with a login that repeats the service's startup calls to fill
 * service_main's statics. open() catches the intent the menu fires, builds that screen from it and
 * waits until the progress dialog closes. The tests then click rows and check the started intents,
 * the stub's recorded calls and the image downloads. A failing-server case checks the fallback
 * rows, and a raw HttpServer feeds the list parsers crafted replies to check how they read counts
 * and short lines.
 */
package com.elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;

// 메인화면 메뉴의 기기목록과 렉카목록: 스텁 서버로 사용자처럼 실행, 서버 실패, 목록 응답 읽기 규칙
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
public class ListsTest {
    /**
     * A new stub is started for each test and stopped in tearDown.
     */
    private StubServer stub;
    private Context ctx;

    @Before
    public void setUp() {
        ctx = AppRun.app();
        stub = AppRun.start_stub(false);
        // sub_login then sends edition "Free".
        ham_su.init_write(ctx, "PackageName", "Free");
        ham_su.init_write(ctx, "my_ch", "1");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // service_main 처럼: 번호, GPS(37.5, 127.0), 설정 읽기, 로그인
    private void login(String line1) {
        // Set before create(), because onCreate reads the line number through sub_my_number.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setLine1Number(line1);
        service_main s = Robolectric.buildService(service_main.class).create().get();
        Location l = new Location("gps");
        l.setLatitude(37.5);
        l.setLongitude(127.0);
        // The fix is applied directly, so every upload carries 37.5 and 127.0.
        s.sub_gps_set(l);
        s.sub_settings_load();
        // Called on the test thread instead of through sub_login_thread, so the login statics are
        // set when this returns.
        s.sub_login();
    }

    // 메인화면 메뉴 -> 시작된 화면을 띄우고 목록이 채워지고 진행창이 닫힐 때까지 기다린다 (안 닫히면 시간 초과로 실패)
    private <T extends Activity> T open(int menu_id, Class<T> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(menu_id));
        // The activity is built from the captured intent, so its extras reach the screen.
        Intent i = AppRun.wait_started();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        AppRun.wait_until("목록, 진행창 닫힘", () -> !dialog(a).isShowing());
        return a;
    }

    private static AlertDialog dialog(Activity a) {
        // Only these two screen classes are accepted; any other cast fails.
        return a instanceof Activity_photo_list ? ((Activity_photo_list) a).My_Dialog : ((Activity_racker_list) a).My_Dialog;
    }

    private static View row(Activity a, int position, int id) {
        ListView list = a.findViewById(R.id.photo_list);
        // A null convertView makes the adapter build a fresh row each call.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    // 줄 사진의 리소스 번호 (파일에서 읽은 사진이면 -1)
    private static int image_res(Activity a, int position) {
        return shadowOf(((ImageView) row(a, position, R.id.image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void device_list_calls_channel_and_device() {
        login("01012345678");
        // Downloading beforehand gives Kim's row a file image, as after a received clip.
        assertEquals(1, ham_su.HttpFileDownload(ctx, service_main.server_url, "IHGFEDCB", "IHGFEDCB", "1"));  // 받은 무전처럼 Kim 사진
        Activity_photo_list a = open(R.id.menu_photo_list, Activity_photo_list.class);
        ListView list = a.findViewById(R.id.photo_list);
        assertEquals(4, list.getAdapter().getCount());          // 0줄 + Me, Kim, Choi (DEL 제외)
        assertEquals("Kim", a.items2[2]);
        assertEquals(-1, image_res(a, 2));                       // 파일 사진
        assertEquals(R.drawable.no_image, image_res(a, 1));

        // Row 0 calls the whole channel, so the stub records an empty target.
        list.performItemClick(null, 0, 0);                      // 상대방 호출 = 채널 전체
        Intent call = AppRun.wait_started();
        assertEquals("1", call.getStringExtra("Activity_photo_list_call"));
        Robolectric.buildActivity(MainActivity.class, call).setup();
        // wait_until polls until the started MainActivity has made its call to the stub.
        AppRun.wait_until("채널 호출", () -> stub.calls().size() == 1);
        assertEquals("", stub.calls().get(0).get("target"));
        assertEquals("BCDEFGHI", stub.calls().get(0).get("my_number"));

        list.performItemClick(null, 2, 2);                      // Kim 호출
        Intent dev = AppRun.wait_started();
        assertEquals("87654321", dev.getStringExtra("Activity_photo_list_dev_number"));
        assertEquals("Kim", dev.getStringExtra("Activity_photo_list_dev_nick_name"));
        Robolectric.buildActivity(MainActivity.class, dev).setup();
        AppRun.wait_until("기기 호출", () -> stub.calls().size() == 2);
        assertEquals("IHGFEDCB", stub.calls().get(1).get("target"));
        assertEquals("1", stub.calls().get(1).get("ch"));
    }

    @Test
    public void wrecker_list_nearest_first_with_image_info_dial_and_manager() {
        login("01087654321");                                   // Kim = 렉카기사
        assertEquals("PLAY", service_main.recker_check);
        Activity_racker_list a = open(R.id.menu_racker_list, Activity_racker_list.class);
        ListView list = a.findViewById(R.id.photo_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("24시 긴급출동", a.items1[0]);             // 1.4km 가 먼저
        assertEquals("1.4km", a.items5[0]);
        assertEquals("서울 렉카", a.items1[1]);
        assertTrue(new File(ctx.getExternalFilesDir(null), "IHGFEDCB").exists());
        assertEquals(-1, image_res(a, 0));                       // 받은 사진
        assertEquals(R.drawable.recker, image_res(a, 1));
        assertTrue(a.textView_info.getText().toString().startsWith("가까운 렉카기사님 목록입니다."));
        // The wrecker image is fetched once; opening the screen again with the same time value
        // must not fetch it again.
        assertEquals(1, Collections.frequency(stub.requests(), "lte_image_download"));
        open(R.id.menu_racker_list, Activity_racker_list.class);     // 시간값이 같으면 다시 받지 않는다
        assertEquals(1, Collections.frequency(stub.requests(), "lte_image_download"));

        list.performItemClick(null, 0, 0);
        AlertDialog d = AppRun.wait_dialog("고속도로 전문");
        AppRun.click(d, AlertDialog.BUTTON_NEUTRAL);            // 전화걸기
        Intent dial = AppRun.wait_started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01087654321", dial.getDataString());

        View fab = a.findViewById(R.id.add);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AppRun.click(AppRun.wait_dialog("관리자 페이지"), AlertDialog.BUTTON_POSITIVE);
        Intent page = AppRun.wait_started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().endsWith("login_recker.php?key=IHGFEDCB"));
    }

    @Test
    public void failing_server_leaves_row_0_and_empty_wrecker_list() {
        login("01012345678");
        assertEquals("NO", service_main.recker_check);
        // Stopping the stub after login makes every list request fail.
        stub.stop();                                            // 로그인 뒤 서버가 멈춤
        Activity_photo_list p = open(R.id.menu_photo_list, Activity_photo_list.class);
        ListView list = p.findViewById(R.id.photo_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(">> 상대방 호출", ((TextView) row(p, 0, R.id.name_1)).getText().toString());
        Activity_racker_list r = open(R.id.menu_racker_list, Activity_racker_list.class);
        // With no reply, the wrecker screen sets no adapter at all.
        assertNull(((ListView) r.findViewById(R.id.photo_list)).getAdapter());
        assertEquals(View.GONE, r.findViewById(R.id.add).getVisibility());
    }

    // 목록 응답 읽기 규칙: 첫 줄 개수(받은 줄 수까지), 빈 첫 줄은 건너뜀, 칸이 모자란 줄은 있는 칸만
    @Test
    public void list_parsers_read_count_blank_first_line_and_short_lines() throws Exception {
        // A one-element array lets each step change the reply the handler sends.
        final String[] reply = {""};
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] b = reply[0].getBytes(Charset.forName("EUC-KR"));
            // A length of -1 tells HttpServer to send no body for an empty reply.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            Activity_photo_list p = Robolectric.buildActivity(Activity_photo_list.class).create().get();
            // The blank first line is skipped and the count of 5 is capped by the lines present,
            // giving row 0 plus two rows; Lee's line lacks a third field.
            reply[0] = "\n5\nAAAAAAAA,Kim,-\nBBBBBBBB,Lee";
            p.elnedor_nick_name_list_2(url, "", "1");
            assertEquals(3, p.items1.length);
            assertEquals("Kim", p.items2[1]);
            assertEquals("BBBBBBBB", p.items1[2]);
            assertEquals("Lee", p.items2[2]);
            assertNull(p.items3[2]);
            // A count of 1 reads only the first line even though two lines follow.
            reply[0] = "1\nAAAAAAAA,Kim,-\nBBBBBBBB,Lee,-";
            p.elnedor_nick_name_list_2(url, "", "1");
            assertEquals(2, p.items1.length);
            reply[0] = "";
            p.elnedor_nick_name_list_2(url, "", "1");
            assertEquals(1, p.items1.length);

            Activity_racker_list r = Robolectric.buildActivity(Activity_racker_list.class).create().get();
            // Each record is seven lines; the second record has only two, so its later fields stay
            // null.
            reply[0] = "\n2\nT1\nN1\nM1\n01011112222\n1.0km\n\nABBBBCCCC\nT2\nN2";
            r.elnedor_recker(url, "01012345678", "37.5", "127.0");
            assertEquals(2, r.sub_recker_list_max);
            assertEquals("ABBBBCCCC", r.items7[0]);
            assertEquals("", r.items6[0]);
            assertEquals("N2", r.items2[1]);
            assertNull(r.items4[1]);
        } finally {
            http.stop(0);
        }
    }
}
