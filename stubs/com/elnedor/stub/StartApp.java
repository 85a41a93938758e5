package com.elnedor.stub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;

import com.elnedor.MainActivity;
import com.elnedor.R;
import com.elnedor.service_main;
import com.elnedor.start_page_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * 호스트 대역: 사용자가 하듯이 앱을 시작한다 (Robolectric 위의 휴대폰).
 * 스텁 서버(stubs/stub_data.txt)를 띄우고 휴대폰(유심 번호 01012345678, 통신사 데이터, Wi-Fi 끔)을 갖춘 뒤
 * start_page_activity 를 실행해 새 사용자처럼 대화상자 버튼을 누르고, 열린 MainActivity 와 그것이 시작한 service_main 까지 띄운다.
 * 보인 화면마다 target/screens/NN_이름.png 로 저장한다.
 * 실행: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "ko-rKR-w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() {
        StubServer stub = new StubServer(new File("stubs/stub_data.txt")).start();
        AppRun.screens_dir = new File("target/screens");
        File[] old = AppRun.screens_dir.listFiles();   // 지난 실행의 화면은 지운다
        if (old != null) for (File f : old) if (f.getName().endsWith(".png")) f.delete();
        AppRun.screen_no = 0;
        ServiceController<service_main> service = null;
        try {
            Intent intent = new_user(stub);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // 시스템처럼: MainActivity 가 시작한 서비스 인텐트(on_line)를 service_main 에 전달하고 로그인을 기다린다
            Intent started = shadowOf(AppRun.app()).getNextStartedService();
            assertEquals(service_main.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(service_main.class, started).create().startCommand(0, 1);
            AppRun.wait_until("로그인, 접속 그림", () -> !stub.logins().isEmpty()
                    && shadowOf(MainActivity.imgBtn_server_connected.getDrawable()).getCreatedFromResId() == R.drawable.server_connected);
            AppRun.shot("main_activity", main, null);
            System.out.println("스텁 서버가 받은 요청: " + stub.requests());
        } finally {
            if (service != null) service.destroy();
            AppRun.screens_dir = null;
            stub.stop();
        }
    }

    /**
     * 새 사용자의 길: 위치 동의 -> 권한 안내 -> 권한 승인 -> (유료 확인 거절) 버전 선택 "무료" -> 앱 다시 실행 ->
     * 위치 동의 -> 권한 안내 -> 배터리 최적화 제외 -> 개인정보 동의(체크박스, 전체내용) -> 버전/번호 확인 -> MainActivity.
     * MainActivity 를 여는 인텐트를 돌려준다.
     */
    public static Intent new_user(StubServer stub) {
        AppRun.phone(false);
        AppRun.point_at(stub);
        start_page_activity a = Robolectric.buildActivity(start_page_activity.class).setup().get();
        AppRun.shot("start_page", a, null);
        consent_and_guide(a, "");
        AppRun.grant_as_system(a);
        // 권한을 처음 받으면 시작화면이 설정을 모두 지운다 (init_all_remove). 휴대폰이라면 서버 이름을 찾으므로, 여기서는 저장 주소를 다시 써 둔다
        AppRun.point_at(stub);

        AlertDialog d = AppRun.wait_dialog("버전선택");
        AppRun.shot("edition", a, d);
        AppRun.click(d, AlertDialog.BUTTON_NEUTRAL);       // (무료)버전 -> 앱을 실행 인텐트로 다시 띄움
        Intent launch = AppRun.wait_started();
        assertEquals(start_page_activity.class.getName(), launch.getComponent().getClassName());

        a = Robolectric.buildActivity(start_page_activity.class, launch).setup().get();
        consent_and_guide(a, "_2");
        d = AppRun.wait_dialog("권한이 필요합니다");
        AppRun.shot("battery", a, d);
        AppRun.click(d, AlertDialog.BUTTON_POSITIVE);      // 예 -> 설정 화면에서 사용자가 허용
        Intent settings = AppRun.wait_started();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", settings.getAction());
        // The app is marked as exempt from battery optimization directly. On a device this happens
        // only if the user allows it on the settings screen opened above.
        shadowOf(a.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(a.getPackageName(), true);

        AlertDialog privacy = AppRun.wait_dialog("개인정보취급 사용자동의서");
        AppRun.shot("privacy", a, privacy);
        privacy.findViewById(R.id.check_box1).performClick();
        privacy.findViewById(R.id.textView_detail).performClick();   // 전체내용 보기 (MainActivity.confirm)
        d = AppRun.wait_dialog("개인정보 수집 및 이용동의");
        AppRun.shot("privacy_detail", a, d);
        AppRun.click(d, AlertDialog.BUTTON_POSITIVE);      // 동의
        AppRun.shot("privacy_checked", a, privacy);
        AppRun.click(privacy, AlertDialog.BUTTON_POSITIVE); // 확인 -> 버전, 번호 확인

        Intent main = AppRun.wait_started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    // 위치 동의 "승인", 권한설정 안내 "확인"
    static void consent_and_guide(start_page_activity a, String suffix) {
        AlertDialog d = AppRun.wait_dialog("위치설정");
        AppRun.shot("consent" + suffix, a, d);
        AppRun.click(d, AlertDialog.BUTTON_POSITIVE);
        d = AppRun.wait_dialog("권한설정 안내");
        AppRun.shot("permission_guide" + suffix, a, d);
        AppRun.click(d, AlertDialog.BUTTON_POSITIVE);
    }
}
