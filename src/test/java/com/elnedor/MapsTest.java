package com.elnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.elnedor.stub.AppRun;
import com.elnedor.stub.MapStandIn;
import com.elnedor.stub.StubServer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// 지도 세 화면: 메인화면 메뉴로 열고, 지도 대역을 onMapReady 에 넘기고, 화면 메뉴를 골라 스텁 서버의 기록을 마커로 읽는다
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "ko-rKR")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // 마커 아이콘 Bitmap 에 실제로 그린다
public class MapsTest {
    /**
     * Compared as plain ints with TextView.getCurrentTextColor(), so a marker's recorded colour
     * must match exactly.
     */
    static final int RED = Color.parseColor("#C51111"), BLACK = Color.BLACK;
    private StubServer stub;
    private final MapStandIn map = MapStandIn.create();
    /**
     * Marker views are read when addMarker runs, because a later marker rewrites the same views;
     * tests clear this list between picks they want to check alone.
     */
    private final List<String> seen = new ArrayList<>();   // addMarker 순간의 마커 글 / 색 (/ 화살표 각도)

    @Before
    public void setUp() {
        // The stub serves canned records from the file; its URL goes into the static server_url
        // that the screens request from.
        stub = new StubServer(new File("stubs/stub_data.txt")).start();
        service_main.server_url = stub.url();
        service_main.my_ch = "1";
        // The position test expects its marker at exactly this point, 37.5665 / 126.978.
        service_main.get_gps_point_1_x = 37.5665;
        service_main.get_gps_point_1_y = 126.978;
    }

    @After
    public void tearDown() {
        stub.stop();
        service_main.server_url = "";   // 다른 테스트에 남기지 않는다
        service_main.my_ch = "1";
        // The chained assignment sets both coordinates to 0.
        service_main.get_gps_point_1_x = service_main.get_gps_point_1_y = 0;
    }

    // 메인화면 메뉴 -> 시작된 인텐트로 화면을 띄우고 지도 대역을 넘긴다
    private <T extends Activity> T open(int menu_id, Class<T> type) {
        // MainActivity must be set up first so its menu handler can start the screen; the next
        // started activity is that screen's intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(menu_id)));
        Intent intent = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes on any extras MainActivity put in it.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        ((OnMapReadyCallback) a).onMapReady(map.map);
        return a;
    }

    private void pick(Activity a, int item_id, int markers) {
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(item_id)));
        // Waits for the exact marker count, so a pick that leaves old markers or adds too many
        // times out instead of passing.
        AppRun.wait_until(markers + " markers", () -> map.markers.size() == markers);
        // Lets main-thread work queued by the load, such as dismissing the loading dialog, run
        // before the dialog check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // 로딩 대화상자는 닫힘
    }

    // 마커 아이콘(화면의 마커 View 를 찍은 Bitmap)에 그려진 점이 있는가
    static boolean drawn(MarkerOptions o) {
        // A null bitmap ends the outer loop before any pixel is read, so the result is false.
        Bitmap b = MapStandIn.icon(o);
        for (int y = 0; b != null && y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) if (Color.alpha(b.getPixel(x, y)) != 0) return true;
        return false;
    }

    // 도움말은 대화상자, 마지막 항목은 화면을 닫는다
    private void help_and_close(Activity a, int help_id, int close_id, String help_text) {
        a.onOptionsItemSelected(new RoboMenuItem(help_id));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog's view is taken as a TextView, and only part of its text is matched.
        assertTrue(d.isShowing() && ((TextView) shadowOf(d).getView()).getText().toString().contains(help_text));
        a.onOptionsItemSelected(new RoboMenuItem(close_id));
        assertTrue(a.isFinishing());
    }

    // 메뉴를 고르면 로딩 대화상자가 떴다가 닫힌다 (안 닫히면 시간 초과로 실패)
    private void closes(Activity a, int item_id) {
        // The latest dialog right after the menu call is the loading dialog this pick opened; the
        // wait fails by timeout if it never closes.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(item_id)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        AppRun.wait_until("로딩 대화상자 닫힘", () -> !d.isShowing());
    }

    // 지도 준비 전 메뉴, HTTP 500, 숫자가 아닌 개수, 개수보다 모자란 기록: 두 화면 모두 로딩 대화상자가 닫히고 앞 결과 마커는 다시 그리지 않는다
    @Test
    public void failed_loads_close_the_dialog_and_redraw_no_old_markers() throws Exception {
        // Channel 1 is refused for some internet-screen options (see the internet test), so 99
        // keeps the request from being refused before it is sent.
        service_main.my_ch = "99";
        // A one-element array lets the handler lambda read a reply the loop changes.
        final String[] reply = {null};     // null = HTTP 500
        // Port 0 makes the OS pick a free port, read back later with getAddress().getPort().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] b = reply[0] == null ? new byte[0] : reply[0].getBytes(Charset.forName("EUC-KR"));
            // A length of -1 tells HttpServer to send no body, used for the 500 reply and any
            // empty body.
            ex.sendResponseHeaders(reply[0] == null ? 500 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        try {
            for (Class<? extends Activity> type : List.of(Activity_Map_way_info.class, Activity_Map_internet_info.class)) {
                boolean way = type == Activity_Map_way_info.class;
                int item = way ? R.id.action_map_all_2 : R.id.action_map_internet_2;   // 스텁에서 둘 다 마커 2개
                Activity a = Robolectric.buildActivity(type).setup().get();
                // The menu runs before onMapReady here, so the loading dialog must still close
                // when the screen has no map yet.
                closes(a, item);                                    // onMapReady 전
                ((OnMapReadyCallback) a).onMapReady(map.map);
                // A good load first puts 2 markers on the map, so each failed load below must
                // bring the count to 0 for the assertion to show the old markers were not drawn
                // again.
                pick(a, item, 2);
                service_main.server_url = "http://127.0.0.1:" + http.getAddress().getPort();
                // The three replies are: HTTP 500, a count that is not a number, and a count of 2
                // followed by fewer lines than two records need.
                for (String r : new String[]{null, "x", way ? "2\n37.5\n127.0\n45\n90\n12_00" : "2\n10_00_00\nKim\n\n-100\nA\n37.5\n127.0"}) {
                    reply[0] = r;
                    closes(a, item);
                    assertEquals("reply " + r, 0, map.markers.size());
                }
                // Restores the stub before the next screen type, which starts with a good load.
                service_main.server_url = stub.url();
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void position_screen_puts_one_marker_at_my_gps_and_moves_there() {
        open(R.id.menu_my_position, Activity_Map_position.class);
        assertEquals(1, map.markers.size());
        LatLng at = map.markers.get(0).getPosition();
        assertEquals(new LatLng(37.5665, 126.978), at);
        assertEquals("위치", map.markers.get(0).getTitle());
        // The first camera move centres on the marker at zoom 8.
        assertEquals(at + " z8.0", map.cameras.get(0).target + " z" + map.cameras.get(0).zoom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // 2초 뒤 확대
        // After 3 s of idle time the delayed move has run, so the last camera call is an
        // animateCamera to zoom 14 at the same point.
        assertEquals("animateCamera " + at + " z14.0", map.last_camera().call + " " + map.last_camera().target + " z" + map.last_camera().zoom);
    }

    @Test
    public void way_screen_marks_each_report_red_below_60_with_time_and_arrow() {
        Activity_Map_way_info a = open(R.id.menu_way_info, Activity_Map_way_info.class);
        // Records text, colour and arrow rotation for each marker as it is added, e.g.
        // "45(hh:mm)/<RED>/90.0".
        map.on_marker = o -> seen.add(a.map_maker_way_text.getText() + "/" + a.map_maker_way_text.getCurrentTextColor() + "/" + a.imageButton_way_clock.getRotation());
        pick(a, R.id.action_map_all_2, 2);   // option 2, 10분: 3분 전 45km/h 90도, 8분 전 85km/h 180도 (5km/h 는 서버가 뺌)
        assertEquals(new LatLng(37.501, 127.002), map.markers.get(0).getPosition());
        assertEquals(new LatLng(37.52, 127.03), map.markers.get(1).getPosition());
        assertTrue(drawn(map.markers.get(0)) && drawn(map.markers.get(1)));
        // The regex accepts any two-digit hour and minute, since the time comes from the report's
        // age.
        assertTrue(seen.get(0), seen.get(0).matches("45\\(\\d\\d:\\d\\d\\)/" + RED + "/90.0"));
        assertTrue(seen.get(1), seen.get(1).matches("85\\(\\d\\d:\\d\\d\\)/" + BLACK + "/180.0"));

        seen.clear();
        pick(a, R.id.action_map_all_9, 1);   // option 1, 30분: 종류 1 만, 시각 줄 없음 (앞 마커는 지움)
        // A single entry proves the option-1 pick added one marker and did not re-add the two
        // earlier ones.
        assertEquals("[45/" + RED + "/90.0]", seen.toString());
        help_and_close(a, R.id.action_map_help, R.id.action_map_all_12, "속도 60km/h 이하는 적색");
    }

    @Test
    public void internet_screen_refuses_public_channel_and_colours_by_signal_and_nick() {
        Activity_Map_internet_info a = open(R.id.menu_internet_info, Activity_Map_internet_info.class);
        // Times of the form dd_dd_dd become "T" so the expected list does not depend on the clock.
        map.on_marker = o -> seen.add(a.map_maker_internet_text.getText().toString().replaceAll("\\d\\d_\\d\\d_\\d\\d", "T") + "/" + a.map_maker_internet_text.getCurrentTextColor());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_internet_3));   // 채널 1(공개), option 0 60분: 거절
        assertEquals("공개채널에서는 (접속채널)에 대한 장애정보를 확인할수 없겠습니다.", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request, so the stub has no recorded request equal to
        // this name.
        assertFalse(stub.requests().contains("lte_internet_list"));

        pick(a, R.id.action_map_internet_8, 2);   // option 5 60분은 공개채널에서도: 채널 1 의 두 기록
        service_main.my_ch = "99";
        // The channel is changed in the static field directly; the next pick reads channel 99.
        pick(a, R.id.action_map_internet_2, 2);   // 채널 99, option 0 30분: -121 은 빨강, 닉 없는 0 은 인터넷끊김(빨강)
        assertEquals(new LatLng(37.501, 127.001), map.markers.get(0).getPosition());
        assertTrue(drawn(map.markers.get(1)));
        // Holds all four markers added so far: two from the channel-1 pick, then two from channel
        // 99, where -121 and the disconnected record are red.
        assertEquals("[[박기사] 통신사A(-105) T/" + BLACK + ", [Me] 통신사C(-112) T/" + BLACK
                + ", [Kim] 통신사A(-121) T/" + RED + ", 통신사B(인터넷끊김) T/" + RED + "]", seen.toString());
        seen.clear();
        pick(a, R.id.action_map_internet_11, 1);   // option 7 전부: 신호가 빈 기록은 앞 마커의 글/색이 아닌 제 글, 검정
        // The empty-signal record shows "()" and an eight-digit value, in black rather than the
        // previous marker's red.
        assertTrue(seen.get(0), seen.get(0).matches("\\[Lee\\] 통신사C\\(\\) \\d{8}/" + BLACK));
        help_and_close(a, R.id.action_map_internet_help, R.id.action_map_internet_99, "RSRP=(-120)이하시");
    }
}
