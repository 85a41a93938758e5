/*
 * Gates start-up of the walkie-talkie app. Until init_gps is stored as OK, it walks the user
 * through a location consent dialog, seven runtime permissions, Free or Enterprise selection,
 * battery-optimization exemption and a personal-information agreement. sub_main also resolves the
 * server host to an IPv4 URL and turns the SIM phone number into a letter code. The routes meet in
 * wifi_check and a background server query on trial, update, removal and maintenance status, whose
 * result either launches MainActivity or shows a closing dialog. Worker threads write fields such
 * as server_url and the result strings, which runOnUiThread callbacks then read.
 */
package com.elnedor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class start_page_activity extends Activity {
    /**
     * Helper through which the activity reads and writes stored settings (init_read, init_write),
     * compares strings (str_check) and queries the server. It is called both from the UI thread
     * and from the worker threads started in this class.
     */
    private ham_su lteServerChecker = new ham_su();
    /**
     * Read only in sub_run, where a non-null imgBtn_server_connected sends the user straight to
     * MainActivity.
     */
    private static MainActivity mainActivity = new MainActivity();

    /**
     * Same seven permissions that onCreate and sub_PERMISSION check. onRequestPermissionsResult
     * matches each returned name against these entries by value, so their order here need not
     * match the request array in sub_PERMISSION, which lists WRITE before READ.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO
            , Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION };
    /**
     * Counts granted permissions seen in onRequestPermissionsResult; reaching 7 starts the
     * post-permission setup. It is never reset, so it keeps counting across callbacks for this
     * activity instance.
     */
    int MULTIPLE_PERMISSIONS_count = 0;
    /**
     * 1 selects the English texts everywhere in this class and 0 the Korean ones; set once in
     * onCreate from getSystemLanguage.
     */
    int english_change = 0;
    String title_name = "";
    String Soft_PackageName = "", my_number = "";
    /**
     * elnedor becomes 1 in the free-run check thread when the stored mode is Enterprise.
     * PERMISSIONS becomes 1 only when sub_PERMISSION actually asks for permissions, which later
     * makes showNoPermissionToastAndFinish_ok wipe stored settings. gps_guide_view becomes 1 when
     * the permission guide is confirmed and is required to accept the privacy agreement.
     */
    int elnedor = 0, PERMISSIONS = 0, gps_guide_view = 0;
    /**
     * 1 when sub_ver_update_check reported an update; written on the worker thread and read in its
     * UI callback.
     */
    int int_update;
    TelephonyManager tm;
    /**
     * Dialog_note holds whichever of the location or permission-guide dialogs is showing, so the
     * next one can dismiss it first; Dialog_note_Enterprise does the same for the mode-selection
     * dialog.
     */
    AlertDialog Dialog_note, Dialog_note_Enterprise;
    AlertDialog Dialog_info = null;
    Dialog dialog;

    /**
     * Server answers filled on the worker thread in sub_Async_elnedor_free_run_check and read in
     * its runOnUiThread block. Str_free_run_check is only assigned in Enterprise mode, and
     * Str_number_cut_check stays null when its query is skipped or throws.
     */
    String Str_free_run_check;
    String Str_number_cut_check;

    View content;

    String server_url = "http://free-server.example";
    String server_url_2= "http://enterprise-server.example";
    PackageInfo info = null;
    /**
     * Builds the start screen and decides the first step. When init_gps is not stored as OK, or on
     * API 23+ when any of the seven permissions is missing, it shows the location consent dialog;
     * otherwise it goes straight to sub_PERMISSION. Any exception inside the setup skips this flow
     * and opens MainActivity through sub_MainActivity_run("1").
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.start_page_activity);

            try {
                // 0이면 영어임.
                if (lteServerChecker.getSystemLanguage() == 0) {
                    english_change = 1;
                }

                // permitAll() runs after the detect calls and clears them, so the built policy
                // detects nothing. Blocking work done later on the main thread, such as the host
                // lookup in the last branch of sub_main, therefore runs without StrictMode
                // violations.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                        .detectDiskWrites().detectNetwork().detectDiskReads().penaltyLog().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // Turns off HTTP keep-alive for the whole process, so HttpURLConnection requests
                // open a new connection each time.
                System.setProperty("http.keepAlive", "false");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로화면 설정
                TextView txt_app_ver = (TextView) findViewById(R.id.textView_app_ver);
                info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // Example: versionCode 57 shows "Build Ver : 57" in English; with Korean texts and
                // service_main.R_ver "3" the Korean label is followed by "57-Rv(3)". A non-numeric
                // R_ver makes parseInt throw, and the catch below then opens MainActivity
                // directly.
                if(english_change==1)txt_app_ver.setText("Build Ver : "+Integer.toString(info.versionCode));
                else {
                    if (Integer.parseInt(service_main.R_ver) > 0)
                        txt_app_ver.setText("빌드정보 : " + Integer.toString(info.versionCode) + "-Rv(" + service_main.R_ver + ")");
                    else txt_app_ver.setText("빌드정보 : " + Integer.toString(info.versionCode));
                }


                // OK = 최초설정완료후 OK를 write한다 , 설정값이 OK가 아닐때만 권한을 확인 화면을 보여준다.

                Str_buf = lteServerChecker.init_read(getApplicationContext(), "init_gps", "0");

                // On API 23+ a single missing permission resets Str_buf to "0", so even a stored
                // OK shows the consent dialog again and leads the user back through the permission
                // request.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 필요한 권한중 하나라도 승인상태가 아닐경우

                        Str_buf="0";//강제로 다시 권한 설정창이 나오게 한다
                    }
                }
                // init_read may hand back null; it is treated like "0", meaning the first-run
                // setup is unfinished.
                if(Str_buf==null)Str_buf="0";

                // Not OK: show the non-cancelable location consent dialog. OK: skip the dialogs
                // and go straight to the permission and mode check.
                if(lteServerChecker.str_check(Str_buf,"OK")== 0){
                    final String string_positive, string_neutral, str_title;
                    if(english_change==1){
                        string_positive = "Approval";
                        string_neutral  = "Cancel";
                        str_title = "GPS Setting";

                    }else{
                        string_positive = "승인";
                        string_neutral  = "거부";
                        str_title = "위치설정";
                    }
                    String string_message;

                    if (english_change == 1) string_message = "When sending, the user's location information is used.\n'This app collects location data even when the app is closed or not in use, and provides [address display], [map display], [moving direction], and [moving speed] functions. Turn on.";
                    else string_message = "송신시 사용자 위치정보를 활용합니다.\n'이 앱은 앱이 종료되었거나 사용 중이 아닐 때도 위치 데이터를 수집하여 [주소표시],[지도표시],[이동방향],[이동속도] 기능을 사용 설정합니다.";

                    AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
                    builder.setIcon(R.drawable.icon_45);      // 앱 아이콘설정
                    builder.setTitle(str_title);
                    builder.setCancelable(false);
                    builder.setMessage(string_message);

                    // Approval moves on to the permission guide; the neutral button finishes the
                    // activity without asking for any permission.
                    builder.setPositiveButton(string_positive, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sub_Permition_view();
                                }
                    });

                    builder.setNeutralButton(string_neutral, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                    // Dismisses any earlier dialog held in Dialog_note before the reference is
                    // replaced, so it cannot be left on screen unreachable.
                    if (Dialog_note != null) Dialog_note.dismiss();
                    Dialog_note = builder.create();

                    Dialog_note.getWindow().setGravity(Gravity.CENTER);

                    Dialog_note.show();
                }else sub_PERMISSION();
            
            }catch (Exception e) {
                // Any failure in the setup above, such as parsing R_ver or reading the package
                // info, bypasses the consent flow and opens MainActivity directly; the "1" appears
                // only in the failure log.
                sub_MainActivity_run("1");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Entry from sub_PERMISSION once all permissions are held. If imgBtn_server_connected, read
     * through the static mainActivity, is already non-null, it finishes and opens MainActivity
     * with position 7. Otherwise, after 250 ms, a short thread posts message 0 to Handler_main,
     * which runs sub_main. Any exception also falls through to MainActivity.
     */
    void sub_run(){
        try {
            tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);    // 핸드폰 통화확인을 위해
            if(mainActivity.imgBtn_server_connected!=null) {
                finish();
                sub_MainActivity_run("7");
            }
            else {
                // This Handler is created on the UI thread, so the delayed Runnable runs there;
                // the extra thread only sends the message, and Handler_main delivers it back to
                // the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() { Handler_main.sendEmptyMessage(0); }
                                }).start();   // Start the operation
                        }catch (Exception e) {
                            my_log.file(getApplicationContext(),"error_check","start_page_activity()-postDelayed.e="+e);
                        }
                    }
                }, 250);
            }
        }catch (Exception e) {
            sub_MainActivity_run("6");
        }
    }

    /**
     * Holds the stored init_gps value for the decision in onCreate; "OK" means the first-run
     * agreement was completed.
     */
    String Str_buf = "";
    /**
     * Channel number read in sub_main (default "1"). It is sent with the update and number-cut
     * queries and is the value sub_cut_day_close flips.
     */
    String sub_my_ch = "1";
    /**
     * Created during field initialization on the thread that constructs the activity, so its
     * messages are handled on the UI thread; every message runs sub_main, whatever its what value.
     */
    Handler Handler_main = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                sub_main();
            } catch (Exception e) {
                my_log.file(getApplicationContext(),"catch_error","Handler_main()-2,Exception e="+e);
            }
        }
    };

    /**
     * Main path for starts that already hold all permissions. It reads the channel and mode,
     * resolves the matching server host, and reads and encodes the SIM number. It then either
     * resumes the first-run setup through app_check(0) when init_gps is not OK, or records today's
     * day and, if online, moves on to wifi_check. A failure outside the inner try blocks shows a
     * code 001 toast and plays the error sound.
     */
    void sub_main(){
        try {
              // Defaults are channel 1 and an empty mode; a null from init_read is replaced on the
              // next line.
              sub_my_ch = lteServerChecker.init_read(getApplicationContext(), "my_ch", "1");      // 채널
            if(sub_my_ch==null)sub_my_ch="1";
            Soft_PackageName = lteServerChecker.init_read(getApplicationContext(), "PackageName", "");
            if(Soft_PackageName==null)Soft_PackageName = "";
            // Enterprise and Free resolve their host on a new thread that is never joined, so code
            // after this block can still see the default URL until the thread assigns server_url.
            if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    String url = server_url_2;
                                    InetAddress address = null;
                                    address = InetAddress.getByName(new URL(url).getHost());
                                    String ip = address.toString();
                                    ip = ip.substring(ip.indexOf("/")+1,ip.length());
                                    String ipSplit[] = ip.split("\\.");
                                    // Only a dotted four-part address is saved under
                                    // Enterprise_url. Anything else reuses the URL saved earlier
                                    // under that key, or the default when nothing was saved.
                                    if(ipSplit.length==4){
                                        str_url = "http://"+ip;
                                        lteServerChecker.init_write(getApplicationContext(),"Enterprise_url",str_url);
                                    }else{
                                        str_url = lteServerChecker.init_read(getApplicationContext(),"Enterprise_url","");
                                        if(str_url==null)str_url="";
                                        if(str_url.length()==0)str_url = server_url_2;    // Default
                                    }
                                    // Enterprise mode points both URLs at the resolved enterprise
                                    // server, so queries that read server_url also go to that
                                    // host.
                                    server_url_2=str_url;
                                    server_url=str_url;

                                } catch (MalformedURLException e) { e.printStackTrace(); } catch (UnknownHostException e) { server_url_2 = server_url = sub_saved_url("Enterprise_url", server_url_2); }
                            } catch (Exception e) { my_log.file(getApplicationContext(), "catch_error", "sub_main()-1,Exception e=" + e); }
                        }
                    }).start();   // Start the operation
                } catch (Exception e) { server_url = server_url_2; my_log.file(getApplicationContext(),"catch_error","start_page_activity()-1,Exception e="+e); }
            } else if (lteServerChecker.str_check(Soft_PackageName, "Free") == 1) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    // Free mode resolves server_url the same way but saves it
                                    // under Free_url and leaves server_url_2 at its default; an
                                    // unknown host falls back to the saved Free_url.
                                    String url = server_url;
                                    InetAddress address = null;
                                    address = InetAddress.getByName(new URL(url).getHost());
                                    String ip = address.toString();
                                    ip = ip.substring(ip.indexOf("/")+1,ip.length());
                                    String ipSplit[] = ip.split("\\.");
                                    if(ipSplit.length==4){
                                        str_url = "http://"+ip;
                                        lteServerChecker.init_write(getApplicationContext(),"Free_url",str_url);
                                    }else{
                                        str_url = lteServerChecker.init_read(getApplicationContext(),"Free_url","");
                                        if(str_url==null)str_url="";
                                        if(str_url.length()==0)str_url = server_url;    // Default
                                    }
                                    server_url=str_url;

                                } catch (MalformedURLException e) { e.printStackTrace(); } catch (UnknownHostException e) { server_url = sub_saved_url("Free_url", server_url); }
                            } catch (Exception e) { my_log.file(getApplicationContext(), "catch_error", "sub_main()-3,Exception e=" + e); }
                        }
                    }).start();   // Start the operation
                }catch (Exception e) { my_log.file(getApplicationContext(),"catch_error","start_page_activity()-2,Exception e="+e);  }
            } else if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                try {
                                    String url = server_url_2;
                                    InetAddress address = null;
                                    address = InetAddress.getByName(new URL(url).getHost());
                                    String ip = address.toString();
                                    ip = ip.substring(ip.indexOf("/")+1,ip.length());
                                    String ipSplit[] = ip.split("\\.");
                                    if(ipSplit.length==4){
                                        str_url = "http://"+ip;
                                        lteServerChecker.init_write(getApplicationContext(),"Enterprise_url",str_url);
                                    }else{
                                        str_url = lteServerChecker.init_read(getApplicationContext(),"Enterprise_url","");
                                        if(str_url==null)str_url="";
                                        if(str_url.length()==0)str_url = server_url_2;    // Default
                                    }
                                    server_url_2=str_url;
                                    server_url=str_url;

                                } catch (MalformedURLException e) { e.printStackTrace(); } catch (UnknownHostException e) { server_url_2 = server_url = sub_saved_url("Enterprise_url", server_url_2); }
                            } catch (Exception e) { my_log.file(getApplicationContext(), "catch_error", "sub_main()-5,Exception e=" + e); }
                        }
                    }).start();   // Start the operation
                }catch (Exception e) { server_url = server_url_2; my_log.file(getApplicationContext(),"catch_error","start_page_activity()-3,Exception e="+e);  }
            } else {
                try {
                    // Neither mode matched: the free host is resolved on the UI thread, since
                    // Handler_main runs sub_main there, and the thread blocks until the lookup
                    // ends. A lookup failure is only logged, and server_url keeps its default
                    // without consulting the saved Free_url.
                    String url = server_url;
                    InetAddress address = null;
                    address = InetAddress.getByName(new URL(url).getHost());
                    String ip = address.toString();
                    ip = ip.substring(ip.indexOf("/")+1,ip.length());
                    String ipSplit[] = ip.split("\\.");
                    if(ipSplit.length==4){
                        str_url = "http://"+ip;
                        lteServerChecker.init_write(getApplicationContext(),"Free_url",str_url);
                    }else{
                        str_url = lteServerChecker.init_read(getApplicationContext(),"Free_url","");
                        if(str_url==null)str_url="";
                        if(str_url.length()==0)str_url = server_url;    // Default
                    }
                    server_url=str_url;
                }catch (Exception e) { my_log.file(getApplicationContext(),"catch_error","start_page_activity()-4,Exception e="+e);  }
            }
            {
                tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);    // 핸드폰 통화확인을 위해
                // The method returns only when both READ_SMS and READ_PHONE_STATE are missing;
                // with either one held, getLine1Number is attempted. Returning here ends sub_main
                // with no phone number and no next step.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                my_number = tm.getLine1Number();
                // Numbers longer than 8 characters keep only their last 8 digits behind a fixed
                // 010 prefix, then each digit 0 to 9 becomes A to J. Example: +821012345678
                // becomes 01012345678 and then ABABCDEFGHI. Non-digit characters in a number of 8
                // or fewer characters stay in place.
                if (my_number != null) {
                    // 전화번호 숫자를 문자로 변환
                    if (my_number.length() > 8)
                        my_number = "010" + my_number.substring(my_number.length() - 8, my_number.length());
                    my_number = my_number.replaceAll("0", "A");
                    my_number = my_number.replaceAll("1", "B");
                    my_number = my_number.replaceAll("2", "C");
                    my_number = my_number.replaceAll("3", "D");
                    my_number = my_number.replaceAll("4", "E");
                    my_number = my_number.replaceAll("5", "F");
                    my_number = my_number.replaceAll("6", "G");
                    my_number = my_number.replaceAll("7", "H");
                    my_number = my_number.replaceAll("8", "I");
                    my_number = my_number.replaceAll("9", "J");
                }

                // Updates the on-screen title from app_select and PackageName before the number
                // checks, which may finish the activity.
                sub_title("1");

                try {
                    // No number at all: tell the user that a SIM number is needed, finish and play
                    // the error sound.
                    if(my_number==null) {
                        my_number="01000000000";
                        if (english_change == 1) Toast.makeText(getApplicationContext(), "Usim chip No phone number.\r\nI can not use the Walkie-Talkie.", Toast.LENGTH_LONG).show();
                        else Toast.makeText(getApplicationContext(), "유심침(공유심칩) 삽입후 사용하여주시기 바랍니다.\r\n본앱은 유심칩 전화번호를 기반으로 사용하는 앱입니다.", Toast.LENGTH_LONG).show();
                        finish();
                        mp3_error();
                        return;
                    }
                    // An empty number, meaning the SIM has no assigned number, gets the same
                    // handling with a message asking the user to have a number assigned.
                    if(my_number.length()==0) {
                        my_number="01000000000";
                        if (english_change == 1)
                            Toast.makeText(getApplicationContext(), "usim chip error \r\n usim chip phone number can not be recognized", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), "유심칩등록된 전화번호를 인식할수 없습니다.\r\n가입한 통신사에 문의하여 (나밍)신청하시기 바랍니다.\r\n(나밍=유심칩에 전화번호 부여하는 행위)", Toast.LENGTH_LONG).show();
                        finish();
                        mp3_error();
                        return;
                    }
                } catch (Exception e) {  my_log.file(getApplicationContext(),"catch_error","MainActivity-1-1,Exception e="+e); }
            }
            {
                String str_init_gps = lteServerChecker.init_read(getApplicationContext(),"init_gps", "0");
                if(str_init_gps==null)str_init_gps="0";
                // init_gps not OK means the first-run agreement is unfinished, so setup resumes at
                // app_check(0), which uses the number already read here.
                if(lteServerChecker.str_check(str_init_gps,"OK")== 0){
                    app_check(0);
                }else{
                    {
                        {
                            try {
                                // Keeps only the day of the month. Example: on the 5th, "dd" gives
                                // "05", which parses to 5; a stored "4" differs, so "5" is
                                // written. A stored null or empty value counts as 0.
                                long now = System.currentTimeMillis();		// 시스템 시간을 받아옴
                                Date date = new Date(now);			// Date 객체 생성
                                SimpleDateFormat sdfNow = new SimpleDateFormat("dd");			// 날짜, 시간을 가져오고 싶은 형태 입력
                                int int_dd = Integer.parseInt(sdfNow.format(date));

                                String str_buf = lteServerChecker.init_read(getApplicationContext(), "date", "0");
                                if (str_buf == null) str_buf = "0";
                                int int_buf;
                                if (str_buf.length() == 0) str_buf = "0";
                                int_buf = Integer.parseInt(str_buf);
                                if(int_dd!=int_buf)lteServerChecker.init_write(getApplicationContext(),"date",Integer.toString(int_dd));
                            } catch (Exception e) { my_log.file(getApplicationContext(),"catch_error","start_page_activity_onCreate() 3=" + "Exception e=" + e); }
                        }
                    }
                    // isOnline gates the rest of the start; without a connection the closing
                    // dialog shows error position 3.
                    if(lteServerChecker.isOnline(getApplicationContext()))wifi_check();
                    else sub_error_close("3");


                }
            }
        } catch (Exception e) {
            try {
                my_log.file(getApplicationContext(),"catch_error","sub_main(),Exception e="+e);
                String toastMsg = (english_change==1)?"An error occurred while executing the program.\nPlease try again.(code=001)":"프로그램 실행중 에러가 발생하였습니다.\n다시 실행해 보시기 바랍니다.(code=001)";
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();
                mp3_error();

            }catch (Exception e2) { my_log.file(getApplicationContext(), "catch_error", "sub_main()-2,Exception e=" + e2); }
        }
    }

    // 에러 사운드 재생
    private void mp3_error() {

        try {
            ham_su.sub_mp3_error(getApplicationContext());   // 재생이 끝나면 플레이어를 해제한다
        }catch (Exception e) { my_log.file(getApplicationContext(),"catch_error","mp3_error(),Exception e"+e); }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Final server gate, entered from wifi_check. On a worker thread it asks for the free-run
     * state in Enterprise mode only, then checks for a version update. Only when neither says stop
     * and the phone is idle does it ask whether this number was cut. The UI callback then picks
     * one outcome: trial launch, error dialog, call-in-progress exit, removal, restriction or
     * maintenance dialog, update prompt, or a normal launch.
     */
    void sub_Async_elnedor_free_run_check(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                        try {
                            if ( Soft_PackageName == null) Soft_PackageName = "";
                            // elnedor is a field that is only ever set to 1 here, so once
                            // Enterprise is seen it stays 1 for this activity instance.
                            if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1)elnedor = 1;
                            if(elnedor==1) {
                                Str_free_run_check = lteServerChecker.elnedor_free_run_check(getApplicationContext(),server_url_2, my_number);
                                if(Str_free_run_check==null)Str_free_run_check="";
                            }

                            // The update check runs before the number-cut query so that the query
                            // can be skipped when an update is pending.
                            int_update = sub_ver_update_check();
                            // 전화번호 삭제여부: 아래 UI 쓰레드가 이 값을 쓰는 경우에만, 서버 조회는 이 작업 쓰레드에서 한다 (UI 쓰레드에서 하면 응답을 기다리는 동안 화면이 멈춘다)
                            if (lteServerChecker.str_check(Str_free_run_check,"CLOSE")==0 && lteServerChecker.str_check(Str_free_run_check,"error")==0
                                    && int_update == 0 && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE)
                                Str_number_cut_check = lteServerChecker.elnedor_number_cut_check(getApplicationContext(),server_url, sub_my_ch,my_number);

                        } catch (Exception e) {
                            my_log.file(getApplicationContext(), "catch_error", "sub_Async_elnedor_free_run_check()-1,Exception e=" + e);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // CLOSE without error: start in one-channel trial mode by
                                    // forcing the stored my_ch to 1 and setting
                                    // service_main.free_7_day, then launch MainActivity with the
                                    // fade animation.
                                    if((lteServerChecker.str_check(Str_free_run_check,"CLOSE"))==1&& (lteServerChecker.str_check(Str_free_run_check,"error"))==0){
                                        // 7일 무료사용
                                        lteServerChecker.init_write(getApplicationContext(),"my_ch","1");      // free 7일이면 채널 1번만사용
                                        service_main.free_7_day=1;
                                        sub_MainActivity_run("2");
                                        overridePendingTransition(R.anim.fade, R.anim.hold);
                                        my_log.file(getApplicationContext(), "catch_error", "start_page_activity()-실행-0");
                                        return;
                                    }else{
                                        // In Enterprise mode an error from the free-run query
                                        // closes the app through sub_error_close("2"); in Free
                                        // mode this test is skipped.
                                        if(elnedor==1) {
                                            if (lteServerChecker.str_check(Str_free_run_check,"error")==1 ) {
                                                sub_error_close("2");

                                                return;
                                            }
                                        }
                                    }
                                    // int_update 0 means no update is needed; any other value
                                    // leads to sub_build_update instead of a launch.
                                    if (int_update == 0) {
                                        // 정상
                                        {
                                            // The call state is read again here. During a call the
                                            // activity only shows a toast and finishes, without
                                            // launching MainActivity.
                                            if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                                                String str_buf="";
                                                if(english_change==1)  str_buf = "I will not be running the radio app during a call "
                                                        +"After the end of the call, the transceiver app has been made to run automatically.";
                                                else str_buf = "통화중에는 무전기앱이 실행되지 않겠습니다\n"
                                                            +"통화종료후 무전기앱이 자동실행되게 처리하였습니다.";
                                                Toast.makeText(getApplicationContext(), str_buf, Toast.LENGTH_LONG).show();
                                                finish();
                                            }else{
                                                // 전화번호 삭제여부
                                                String string = Str_number_cut_check;
                                                // Null means the cut query was skipped or threw. It
                                                // is treated as empty, which falls through to a
                                                // normal launch with position 4.
                                                if(string==null)string="";
                                                // A non-empty answer that is not an error is tested
                                                // in this order: DEL, DAY_DEL, SERVER_READY.
                                                // Anything else means the number is registered, and
                                                // MainActivity starts with position 3.
                                                if(string.length()>0 && lteServerChecker.str_check(string,"error")== 0) {
                                                    if((lteServerChecker.str_check(string,"DEL"))==1){
                                                        // 서버에서 삭제된 사용자
                                                        sub_cut_close();
                                                        return;
                                                    }else{
                                                        if((lteServerChecker.str_check(string,"DAY_DEL"))==1){
                                                            sub_cut_day_close();
                                                            return;
                                                        }else{
                                                            if((lteServerChecker.str_check(string,"SERVER_READY"))==1&& (lteServerChecker.str_check(string,"error"))==0)
                                                            {
                                                                sub_server_ready();
                                                                return;
                                                            }else {
                                                                // 서버에 사용자 전화번호가 등록되어있음
                                                                sub_MainActivity_run("3");
                                                                overridePendingTransition(R.anim.fade, R.anim.hold);
                                                                my_log.file(getApplicationContext(), "catch_error", "start_page_activity()-실행-1");
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Reached for an empty answer or one that str_check
                                                // matches to error. An error closes the app with
                                                // position 1; an empty answer launches MainActivity
                                                // with position 4.
                                                if((lteServerChecker.str_check(string,"error"))==1 ) {
                                                    /*인터넷 접속 오류*/
                                                    sub_error_close("1");
                                                } else {
                                                    sub_MainActivity_run("4");
                                                    overridePendingTransition(R.anim.fade, R.anim.hold);

                                                    my_log.file(getApplicationContext(), "catch_error", "start_page_activity()-실행-2");
                                                }
                                            }
                                        }
                                    } else {
                                        sub_build_update();
                                    }
                                } catch (Exception e) {
                                    my_log.file(getApplicationContext(),"catch_error","sub_Async_elnedor_free_run_check()-2,Exception e="+e);
                                }
                            }
                        });
                }
            }).start();   // Start the operation
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "sub_Async_elnedor_free_run_check()-END,Exception e=" + e);
        }
    }
    /**
     * Opens MainActivity and finishes this activity. With Korean texts it first checks whether
     * both the free and the enterprise packages are installed, and if so shows app_del_view
     * instead of launching. With English texts it launches without that check. pos appears only in
     * the failure log, where it tells the callers apart.
     */
    void sub_MainActivity_run(String pos){
        String free="com.elnedor_free";
        String enterprise="com.elnedor";
        int app_install_check=0;
        try {
            if(english_change==0)     {
                boolean result=false;
                // The second query runs only when the first one found the free package, so
                // app_install_check becomes 1 only when both answer true.
                result = lteServerChecker.app_install_check(getApplicationContext(), free);
                if(result==true){
                    result = lteServerChecker.app_install_check(getApplicationContext(), enterprise);
                }
                if(result==true)app_install_check=1;
                if ( app_install_check==0) {
                    startActivity(new Intent(start_page_activity.this, MainActivity.class));
                    finish();
                }
                else {
                    // 앱 삭제하기 안내창 (free버전과 기업버전이 동시에 설치가 되어있을때)
                    app_del_view();
                }
             } else {
                startActivity(new Intent(start_page_activity.this, MainActivity.class));
                finish();
             }
        }catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_MainActivity_run()-2,Exception e="+e+",pos="+pos);
        }
    }
    /**
     * Mode-selection dialog, shown when app_select is still 0 and the server did not assign
     * Enterprise. Either button stores the chosen PackageName and app_select 1, finishes, and
     * calls App_run with this app's own package, so the next start reads the new mode.
     */
    private void          app_select () {
        String string_title="";
        String text_app_select="",select_item1="",select_item2="";
        try{
            if(english_change==1){
                string_title = "version conversion";
                text_app_select = "\nEnterprise / Free version conversion\n\n";
                select_item1 = "Enterprise version";
                select_item2 = "Free version";
            }else{
                string_title = " [기업형/무료형] 버전선택";
                text_app_select = "사용하실 버전을 선택해주시기 바랍니다.\n\n"+
                        "본 기능은 [메뉴->(무료/거업형)버전전환] 메뉴에서 변경가능하겠습니다.\n";
                select_item1 = "(기업형)버전";
                select_item2 = "(무료)버전";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setIcon(R.drawable.icon_45);      // 앱 아이콘설정
            builder.setTitle(string_title);
            builder.setCancelable(false);
            builder.setMessage(text_app_select);

            builder.setPositiveButton(select_item1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    lteServerChecker.init_write(getApplicationContext(),"PackageName", "Enterprise");
                    lteServerChecker.init_write(getApplicationContext(),"app_select", "1");
                    finish();
                    lteServerChecker.App_run(getApplicationContext(),getApplicationContext().getPackageName());
                }
            });

            builder.setNeutralButton(select_item2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    lteServerChecker.init_write(getApplicationContext(),"PackageName", "Free");
                    lteServerChecker.init_write(getApplicationContext(),"app_select", "1");
                    finish();
                    lteServerChecker.App_run(getApplicationContext(),getApplicationContext().getPackageName());
                }
            });

            // Dismissing before replacing the reference keeps an earlier selection dialog from
            // staying on screen.
            if(Dialog_note_Enterprise!=null) Dialog_note_Enterprise.dismiss();
            Dialog_note_Enterprise = builder.create();

            Dialog_note_Enterprise.show();

        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","4-menu_note_dialog_view(),Exception e="+e);
        }
    }
    // 서버 이름을 찾지 못할 때: 저장해 둔 주소(key = Free_url/Enterprise_url), 없으면 def
    String sub_saved_url(String key, String def){
        try {
            String s = lteServerChecker.init_read(getApplicationContext(), key, "");
            // A null or empty stored value and a read failure both fall back to def, which is
            // returned after the try block.
            if (s != null && s.length() > 0) return s;
        } catch (Exception e) { my_log.file(getApplicationContext(), "catch_error", "sub_saved_url(),Exception e=" + e); }
        return def;
    }
    /**
     * Scratch URL shared by the resolution code in sub_main; the Enterprise and Free threads and
     * the UI-thread branch all write it before copying it into server_url.
     */
    String str_url ="";
    /**
     * Runs after the privacy agreement is accepted. On a worker thread it loads the channel and
     * nickname in Enterprise mode, or makes sure a Free install has a generated nickname, and then
     * calls the update check. Back on the UI thread it verifies the battery exemption, which then
     * continues to wifi_check.
     */
    void sub_Async_my_init(){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                        try {
                            String sub_string="";
                            // This local Boolean shadows the int field of the same name and only
                            // selects the Enterprise branch here.
                            Boolean elnedor=false;
                            if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1) elnedor =true;
                            // nextInt(8999) gives 0 to 8998, so the suffix is a number from 1000
                            // to 9998. Example: 4321 yields names such as 9R4321.
                            int test_buf1 = new Random().nextInt(8999) + 1000;
                            // Last 8 characters of the encoded number, or all of it when shorter;
                            // it is compared against two fixed encoded tails whose nickname is
                            // always NoName.
                            String string_back = (my_number.length() > 8) ? my_number.substring(my_number.length() - 8, my_number.length()) : my_number;
                            if(elnedor==true) {
                                String str_sub_channel = lteServerChecker.elnedor_my_ch_check(getApplicationContext(),server_url_2,my_number);
                                if(str_sub_channel==null)str_sub_channel="1";
                                // Keeps digits only. Example: an answer of ch12 becomes 12, while
                                // an answer with no digits becomes empty and is not stored.
                                String str_kk = str_sub_channel.replaceAll("[^0-9]","");
                                str_sub_channel =str_kk;
                                if(str_sub_channel.length()>0){
                                    if((lteServerChecker.str_check(str_sub_channel,"error"))==0){
                                        lteServerChecker.init_write(getApplicationContext(), "my_ch", str_sub_channel);
                                    }
                                }

                            /*사용자 닉네임 가져오기*/
                                if (my_number.length() > 8) {
                                    // The nickname is fetched only for numbers longer than 8
                                    // characters; shorter ones are stored as NoName in the else
                                    // branch.
                                    sub_string = lteServerChecker.elnedor_my_name_check(getApplicationContext(),server_url_2,my_number);
                                    if(sub_string==null)sub_string="";
                                    // The answer is accepted only when it is not an error and is 1
                                    // to 15 characters long; a non-error answer outside that
                                    // length writes nothing.
                                    if((lteServerChecker.str_check(sub_string,"error"))==0
                                            && sub_string.length() > 0 && sub_string.length() < 16) {  // 사용자 이름이 정상적으로 불러와 졌을때

                                            // Removes ASCII punctuation except parentheses, then
                                            // CR, LF and =. Example: Kim_J.(A) becomes KimJ(A).
                                            sub_string = sub_string.replaceAll("[\\p{Punct}&&[^()]]", "");// 특수문자 삭제
                                            sub_string = sub_string.replaceAll("\r", "");
                                            sub_string = sub_string.replaceAll("\n", "");
                                            sub_string = sub_string.replaceAll("\\=", "");

                                            // string2 drops every space, so a name made only of
                                            // spaces, or of characters removed above, is replaced
                                            // by 7R plus the random suffix.
                                            String string2 = sub_string.trim().replaceAll(" ",""); //앞뒤 스페이스 제거
                                            if (sub_string.length() == 0||string2.length()==0) {
                                                sub_string="7R" + Integer.toString((test_buf1));
                                            }
                                            if(sub_string.length()>0) {
                                                // 이 번호 끝자리는 항상 NoName
                                                if(lteServerChecker.str_check(string_back,"DDIDEJDE")==1)
                                                    sub_string = "NoName";
                                                if(lteServerChecker.str_check(string_back,"IFIGCBDB")==1)
                                                    sub_string = "NoName";
                                                lteServerChecker.init_write(getApplicationContext(), "my_nick_name", sub_string);
                                                my_log.file(getApplicationContext(),"catch_error","기업형버전,닉네임 초기화함(0),my_nick_name="+sub_string);
                                            }else{
                                                sub_string="8R"+Integer.toString((test_buf1));
                                                lteServerChecker.init_write(getApplicationContext(), "my_nick_name", sub_string);
                                                my_log.file(getApplicationContext(),"catch_error","기업형버전,닉네임 초기화함(1),my_nick_name="+sub_string);
                                            }
                                    }else if ((lteServerChecker.str_check(sub_string,"error"))==1 ) {
                                        // On a query error a stored real nickname is kept; only a
                                        // stored name containing NoName, or one of at most one
                                        // character, is replaced by 9R plus the suffix.
                                        String test_nick = lteServerChecker.init_read(getApplicationContext(), "my_nick_name","NoName");
                                        if(test_nick==null)test_nick="";
                                        if(test_nick.contains("NoName")||test_nick.length()<=1)
                                        {
                                            sub_string="9R"+Integer.toString((test_buf1));
                                            if(lteServerChecker.str_check(string_back,"DDIDEJDE")==1)
                                                sub_string = "NoName";
                                            if(lteServerChecker.str_check(string_back,"IFIGCBDB")==1)
                                                sub_string = "NoName";
                                            lteServerChecker.init_write(getApplicationContext(), "my_nick_name", sub_string);
                                            my_log.file(getApplicationContext(),"catch_error","기업형버전,닉네임 초기화함(2),my_nick_name="+sub_string);
                                        }
                                    }
                                }else {
                                    lteServerChecker.init_write(getApplicationContext(), "my_nick_name", "NoName");
                                    my_log.file(getApplicationContext(),"catch_error","(전화번호8자 이하로 감지됨)기업형버전,닉네임 초기화함(3),my_nick_name=NoName, my_number="+my_number);
                                }
                            } else {
                                // Free mode never asks the server. A stored name containing
                                // NoName, which is also the default, becomes 10R plus the suffix
                                // unless the number ends in one of the two fixed tails.
                                String string_name = lteServerChecker.init_read(getApplicationContext(), "my_nick_name","NoName");
                                if(string_name.contains("NoName"))
                                {
                                    sub_string="10R"+Integer.toString((test_buf1));
                                    if(sub_string.length()>0) {
                                        if(lteServerChecker.str_check(string_back,"DDIDEJDE")==1)
                                            sub_string = "NoName";
                                        if(lteServerChecker.str_check(string_back,"IFIGCBDB")==1)
                                            sub_string = "NoName";
                                    }
                                    lteServerChecker.init_write(getApplicationContext(), "my_nick_name", sub_string);
                                }
                            }
                            // The return value is ignored here; the update decision is made again
                            // in sub_Async_elnedor_free_run_check.
                            sub_ver_update_check();
                        } catch (Exception e) {
                            my_log.file(getApplicationContext(),"catch_error","sub_Async_my_init()-1,Exception e="+e);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs on the UI thread because it may show a toast, finish
                                    // the activity or open the WiFi dialog.
                                    sub_battrey_app_add_is_check();
                                } catch (Exception e) {
                                    my_log.file(getApplicationContext(), "catch_error", "sub_Async_my_init()-2,Exception e=" + e);
                                }
                            }
                        });

                }
            }).start();   // Start the operation
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_Async_my_init()-END,Exception e="+e);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Blocking server query that returns 1 when the answer matches UPDATE and not error, and 0
     * otherwise. It sends this build's versionCode, the channel and the encoded number to the
     * Enterprise or Free URL, depending on the stored mode. Any exception yields 0, so a failed
     * query counts as up to date. The callers in this class run it on worker threads.
     */
    int sub_ver_update_check(){
        int int_buf = 0;
        try {
            String sub_url="", string_result="";
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1)
                sub_url = server_url_2;
            else
                sub_url = server_url;
            string_result = lteServerChecker.elnedor_ver_update_check(
                    getApplicationContext(),
                    sub_url,
                    Integer.toString(info.versionCode),sub_my_ch,my_number);
            if (string_result == null) string_result = "0";
            if ((lteServerChecker.str_check(string_result, "UPDATE")) == 1 && (lteServerChecker.str_check(string_result, "error")) == 0) {
                int_buf = 1;
            }
        }catch (Exception e) {
        }
        return int_buf;
    }
    /**
     * Non-cancelable update prompt whose single button opens this package's page through a market:
     * URI and finishes. The message and button text sizes are set after show(), because the
     * dialog's views are only found after it has been shown; a failure there is logged.
     */
    void sub_build_update(){

        try {
            String str_title="",str_message="", select_item1="";
            if(english_change==1){
                str_title = "Ver Update";
                str_message = "Please update the version.";
                select_item1 = "Move";
            }else{
                str_title = "업데이트";
                str_message = "버전 업데이트후 사용해주시기 바랍니다.";
                select_item1 = "이동";
            }

            // Custom title view: bold red 25sp text on light gray, 100 pixels tall.
            TextView tv = new TextView(this);
            tv.setText(str_title);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setBackgroundColor(Color.LTGRAY);
            tv.setHeight(100);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.RED);
            tv.setTextSize(25);

            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setCustomTitle(tv);
            builder.setCancelable(false);
            builder.setMessage(str_message);
            builder.setPositiveButton(select_item1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // If starting the store intent throws, the exception is ignored
                                // and the activity stays open after the dialog closes.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                                finish();
                            } catch (Exception e) {

                            }

                        }
                    });
            AlertDialog dialog2 =builder.create();
            dialog2.getWindow().setGravity(Gravity.CENTER);

            dialog2.show();
            TextView msgText = (TextView) dialog2.findViewById(android.R.id.message);
            msgText.setTextSize(20);
            ((Button) dialog2.findViewById(android.R.id.button1)).setTextSize(20);
            ((Button) dialog2.findViewById(android.R.id.button2)).setTextSize(20);
            ((Button) dialog2.findViewById(android.R.id.button3)).setTextSize(20);

        } catch (Exception e) { my_log.file(getApplicationContext(),"catch_error", "sub_build_update,Exception e=" + e); }
    }
    /**
     * Handles request code 1 from sub_PERMISSION; the parameter shadows the field, hence
     * this.permissions. Each granted name that matches one of the seven entries adds 1 to
     * MULTIPLE_PERMISSIONS_count, and the seventh grant runs showNoPermissionToastAndFinish_ok.
     * Any denial shows a toast and finishes. Example: with six grants and one denial the count
     * stops at 6, so setup never continues. An empty grantResults, as when the request is
     * interrupted, also finishes.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {   //grantResults는 요청한 권한의 개수만큼 들어온다.
                if (grantResults.length > 0) {
                    for(int i=0;i<permissions.length;i++) {
                        if(permissions[i].equals(this.permissions[0])) {//읽기권한 승인여부
                            if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    // 허용한항목이 7개일때
                                    showNoPermissionToastAndFinish_ok();
                                }
                            } else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[1])) { //쓰기권한 승인여부
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[2])) {
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[3])) {
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[4])) {
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[5])) {
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        } else if (permissions[i].equals(this.permissions[6])) {
                            if(grantResults[i] ==PackageManager.PERMISSION_GRANTED) {
                                MULTIPLE_PERMISSIONS_count++;
                                if(MULTIPLE_PERMISSIONS_count>=7){
                                    showNoPermissionToastAndFinish_ok();
                                }
                            }else
                                showNoPermissionToastAndFinish();
                        }
                    }

                } else {
                    showNoPermissionToastAndFinish();
                }
                return;
            }
        }
    }

    /**
     * Shows the denial toast and finishes; it can run several times in one callback, once for each
     * denied permission.
     */
    private void showNoPermissionToastAndFinish() {
        if(english_change==1){
            Toast.makeText(this, "You have not accepted the permission request. " +
                    "Your radio app will work when you grant permission.", Toast.LENGTH_LONG).show();

        }else{
            Toast.makeText(this, "권한요청에 동의하지 않으셨습니다. 권한승인하셔야 무전기앱이 동작하겠습니다.", Toast.LENGTH_LONG).show();

        }
        finish();
    }

    /**
     * Runs after all seven permissions are granted. When this run actually requested them
     * (PERMISSIONS is 1), stored settings are cleared with init_all_remove and the mode is reset
     * to unselected, so the mode is decided again. Exceptions in that reset are ignored.
     * app_check(1) then reads the phone number and continues.
     */
    private void showNoPermissionToastAndFinish_ok() {
        try {
            if(PERMISSIONS==1){
                try{
                    lteServerChecker.init_all_remove(getApplicationContext());
                    lteServerChecker.init_write(getApplicationContext(),"PackageName", "");
                    lteServerChecker.init_write(getApplicationContext(),"app_select", "0");
                    sub_title("0");
                    lteServerChecker.fcm_Token_restart(getApplicationContext());
                }catch (Exception err) {}
            }
            app_check(1);   // (무료/기업형버전 선택)
        } catch (Exception e) {  }
    }
    /**
     * Continues the first-run setup. pos 1 reads the SIM number first, because that path did not
     * go through sub_main. While app_select is 0, a PLAY answer without error for this number from
     * the enterprise URL stores Enterprise and skips the selection dialog; any other answer opens
     * app_select. With a mode already chosen it goes to the battery exemption on API 23+, or
     * straight to the privacy agreement on older versions.
     */
    void app_check(int pos){
        try {
            if (pos == 1) my_number_check();

            String str_app_select = lteServerChecker.init_read(getApplicationContext(), "app_select", "0");
            if (lteServerChecker.str_check(str_app_select, "0") == 1) {
                    String sub_check = lteServerChecker.walkie_talkie_premium_check_number(getApplicationContext(),server_url_2, my_number);

                    if (lteServerChecker.str_check(sub_check, "PLAY") == 1&&lteServerChecker.str_check(sub_check, "error") == 0) {
                        lteServerChecker.init_write(getApplicationContext(),"PackageName", "Enterprise");
                        lteServerChecker.init_write(getApplicationContext(),"app_select", "1");
                        sub_title("3");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            app_battery_add();
                        else sub_is_check();
                    }else {
                        app_select();   // 버전 선택
                    }
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) app_battery_add();
                else sub_is_check();
            }

        }catch (Exception e) {my_log.file(getApplicationContext(),"error_check","app_check(),e="+e); }
    }

    /**
     * Same number encoding as sub_main, but a null number becomes an empty string instead of
     * ending the activity, and getLine1Number failures are logged and ignored. Example:
     * 01098765432 has 11 characters, so it keeps 010 plus 98765432 and becomes ABAJIHGFEDC. When
     * both READ_SMS and READ_PHONE_STATE are missing, my_number keeps its previous value.
     */
    void my_number_check(){
        try {
                tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);    // 핸드폰 통화확인을 위해
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

            try {
                my_number = tm.getLine1Number();
            } catch (Exception e) {
                my_log.file(getApplicationContext(),"error_check","getLine1Number()-postDelayed.e="+e);
            }

            if(my_number==null)my_number ="";
            // 전화번호 숫자를 문자로 변환
            if (my_number.length() > 8) my_number = "010" + my_number.substring(my_number.length() - 8, my_number.length());
            my_number = my_number.replaceAll("0", "A");
            my_number = my_number.replaceAll("1", "B");
            my_number = my_number.replaceAll("2", "C");
            my_number = my_number.replaceAll("3", "D");
            my_number = my_number.replaceAll("4", "E");
            my_number = my_number.replaceAll("5", "F");
            my_number = my_number.replaceAll("6", "G");
            my_number = my_number.replaceAll("7", "H");
            my_number = my_number.replaceAll("8", "I");
            my_number = my_number.replaceAll("9", "J");

        } catch (Exception e) {  my_log.file(getApplicationContext(),"error_check","getLine1Number()-postDelayed.e="+e); }
    }
    // 유심칩 전화번호가 삭제되었을경우
    public void sub_cut_close(){
        // Shown when the server answers DEL. Confirming resets the stored channel to 1 and ends
        // the process with System.exit(0); a failure while building the dialog also ends the
        // process.
        String str_buf="",str_buf2="",str_btn="";
        try {
            if(english_change==1) {
                str_buf = "Block Walkie-Talkie apps";
                str_buf2 = "I will not be able to use it during the day. Please contact your channel manager.";
                str_btn = "Close";
            }else{
                str_buf = "무전기앱 접속차단";
                str_buf2 = "앱실행이 거부되셨습니다. 내일다시 사용해보시기 바랍니다.";
                str_btn = "확인";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);

            builder.setTitle(str_buf);
            builder.setCancelable(false);

            builder.setMessage(str_buf2);
            builder.setPositiveButton(str_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        lteServerChecker.init_write(getApplicationContext(),"my_ch", "1");
                    }catch (Exception e) {
                        my_log.file(getApplicationContext(),"catch_error","sub_cut_close()-1,Exception e="+e);
                    }
                    System.exit(0);
                }
            });

            builder.create().show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_cut_close()-2,Exception e="+e);
            System.exit(0);
        }

    }

    // 채널 입장이 제한된 경우
    public void sub_cut_day_close(){

        // Shown for DAY_DEL. Confirming stores the other channel and opens MainActivity with the
        // fade animation, so the user continues on that channel instead of the restricted one.
        String str_buf="",str_buf2="",str_btn="";
        try {
            if(english_change==1) {
                str_buf = "Entry restrictions";
                str_buf2 = "Your channel manager has restricted access to this channel.";
                str_btn = "Ok";
            }else{
                str_buf = "채널 입장 제한";
                str_buf2 = "본 채널입장 거부되셨습니다.\n본채널 관리자에게 문의하시기 바랍니다";
                str_btn = "확인";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setTitle(str_buf);
            builder.setCancelable(false);

            builder.setMessage(str_buf2);
            builder.setPositiveButton(str_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The flip is based on sub_my_ch as read in sub_main: "1" stores 0, and
                        // any other value stores 1.
                        if(lteServerChecker.str_check(sub_my_ch,"1")==1) lteServerChecker.init_write(getApplicationContext(),"my_ch", "0");
                        else lteServerChecker.init_write(getApplicationContext(),"my_ch", "1");
                        Intent intent = new Intent(start_page_activity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        my_log.file(getApplicationContext(),"catch_error","sub_cut_day_close()-실행-1");
                    }catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "sub_cut_day_close()-1,Exception e=" + e);
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_cut_day_close()-2,Exception e="+e);
            System.exit(0);
        }
    }
    // 유심칩 전화번호인증이 실패한경우(통신오류)
    public void sub_error_close(String pos){

        // pos names the caller (1 for a cut-query error, 2 for a free-run error, 3 for no
        // connection). It appears only in the Korean message and in the log written on close;
        // closing always ends the process.
        String str_buf="",str_buf2="",str_btn="";
        try {
            if(english_change==1) {
                str_buf = "Internet connection error";
                str_buf2 = "Please check your internet connection.";
                str_btn = "Close";
            }else{
                str_buf = "인터넷접속 에러";
                str_buf2 = "인터넷 연결상태 확인해주세요."+"("+pos+")";
                str_btn = "종료";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setTitle(str_buf);
            builder.setCancelable(false);

            builder.setMessage(str_buf2);

            builder.setPositiveButton(str_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        my_log.file(getApplicationContext(),"catch_error","start_page_activity()_인터넷이 않되어 종료창 출력함,에러위치="+pos);
                    }catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "sub_error_close()-1,Exception e=" + e);
                    }
                    System.exit(0);
                }
            });
            builder.create().show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_error_close()-2,Exception e="+e);
            System.exit(0);
        }
    }

    // 서버 점검중
    public void sub_server_ready(){

        // Shown for SERVER_READY. Both buttons end the process; the negative one first opens a web
        // page in the browser.
        String str_buf="",str_buf2="",str_btn="",str_btn2="";
        try {
            if(english_change==1) {
                str_buf = "Internet connection error";
                str_buf2 = "Please check your internet connection.";
                str_btn = "Cafe Move";
                str_btn2 = "Close";
            }else{
                str_buf = "서버 점점중입니다.";
                str_buf2 = "점검이 완료될때까지 기다려주시기 바랍니다.\n상세내용 네이버카페 참조\n감사합니다.";
                str_btn = "카페이동";
                str_btn2 = "종료";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setTitle(str_buf);
            builder.setIcon(R.drawable.icon_45);      // 앱 아이콘설정
            builder.setCancelable(false);

            builder.setMessage(str_buf2);

            builder.setPositiveButton(str_btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        my_log.file(getApplicationContext(),"catch_error","start_page_activity()_서버점점중_메시지출력함");

                    }catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "sub_server_ready()-1,Exception e=" + e);
                    }
                    System.exit(0);
                }
            });
            builder.setNegativeButton(str_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Uri uriUrl = Uri.parse("http://m.cafe.example/walkie-talkie");
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                        // The exit sits inside the try, so if starting the browser throws, the
                        // failure is logged and the dialog closes without ending the process.
                        System.exit(0);
                    }catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "sub_server_ready()-2,Exception e=" + e);
                    }

                }
            });
            builder.create().show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_server_ready()-2,Exception e="+e);
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Agreement checkbox from the layout inflated in sub_is_check. sub_detail's buttons set it, so
     * sub_detail must only run after sub_is_check has assigned it.
     */
    CheckBox userCheck;

    /**
     * Shows the full privacy text (MainActivity.confirm or confirm_eng) in a scrollable view.
     * Agree ticks the agreement checkbox and Cancel unticks it, so the user can accept from here
     * instead of ticking the box directly.
     */
    void sub_detail(){
        String string_title="",str_btn1="", str_btn2="";
        if(english_change==1){
            string_title = "Personal Information Collection and Usage Agreement";
            str_btn1 = "Agree";
            str_btn2 = "Cancel";
        }else{
            string_title = "개인정보 수집 및 이용동의";
            str_btn1 = "동의";
            str_btn2 = "취소";
        }

        TextView textView = new TextView(getApplicationContext());
        if(english_change==1) textView.setText(MainActivity.confirm_eng );
        else    textView.setText(MainActivity.confirm );

        textView.setTextSize(14.f);
        // The Scroller together with ScrollingMovementMethod lets the long text scroll inside the
        // dialog.
        textView.setScroller(new Scroller(this));
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTextColor(Color.BLACK);
        AlertDialog dialog1=new AlertDialog.Builder(start_page_activity.this)
                .setTitle(string_title)
                .setView(textView)
                .create();

        dialog1.setCancelable(false);
        dialog1.setButton(str_btn1,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userCheck.setChecked(true);
            }
        });
        dialog1.setButton2(str_btn2,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userCheck.setChecked(false);
            }
        });
        dialog1.show();
    }
    void app_battery_add() {        // 배터리 사용량 최적화 제외 권한 요청
        try {
            boolean check_boo;
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Below API 23 the method does nothing; the callers in this class only call it on API
            // 23+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Already exempt: go straight to the privacy agreement. Otherwise ask first. Yes
                // opens the system request screen and shows the agreement immediately, without
                // waiting for the answer there; that answer is checked later by
                // sub_battrey_app_add_is_check. No finishes the activity.
                check_boo = powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());// 권한 확인
                if (check_boo == false) {   //배터리사용에제외 권한 물어보기
                    String title, message, positive, negative;
                    if (english_change == 1) {
                        title = "Permission is required.";
                        message = "(HD Walkie-Talkie) You need permission to use it normally (not in the battery usage optimization list).\n\nWould you like to continue?";
                        positive = "Yes";
                        negative = "No";
                    } else {
                        title = "권한이 필요합니다.";
                        message = "(HD무전기) 정상적으로 사용하기위해 (배터리 사용량 최적화 목록에서 제외)하는 권한이 필요합니다.\n\n계속하시겠습니까?";
                        positive = "예";
                        negative = "아니오";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    builder.setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                                @SuppressLint("BatteryLife")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Action string of the platform's
                                        // request-ignore-battery-optimizations setting, with a
                                        // package: URI naming this app, which opens the system
                                        // exemption prompt for it.
                                        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                        startActivity(intent);
                                        sub_is_check();
                                    } catch (Exception e) {
                                        my_log.file(getApplicationContext(), "catch_error", "app_battery_add()-1,Exception e=" + e);
                                    }
                                }
                            })
                            .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (english_change == 1)
                                            lteServerChecker.sub_toast(getApplicationContext(), "We will allow you to run this app in the background.");
                                        else
                                            lteServerChecker.sub_toast(getApplicationContext(), "HD무전기 백그라운드에서 실행되도록 허용하셔야 사용가능하겠습니다.");
                                        finish();
                                    } catch (Exception e) {
                                        my_log.file(getApplicationContext(), "catch_error", "app_battery_add()-2,Exception e=" + e);
                                    }
                                }
                            })
                            .create()
                            .show();
                } else {
                    sub_is_check();

                }
            }
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "app_battery_add()-end,Exception e=" + e);
        }
    }
    // 개인정보 수집 이용동의
    void sub_is_check() {
        try {
            // Reads the number again so that sub_Async_my_init, started from the confirm button,
            // has it.
            my_number_check();
            content = getLayoutInflater().inflate(R.layout.check_box_confirm, null);
            userCheck = (CheckBox) content.findViewById(R.id.check_box1);
            String string_title="", string_btn1="",string_btn2="";
            TextView textView_detail = (TextView) content.findViewById(R.id.textView_detail);
            if(english_change==1){
                string_title = "Personal Information Handling User Agreement";
                userCheck.setText("privacy usage agreement");
                textView_detail.setText("View personal information handling appetizers");
                string_btn1 = "Confirm";
                string_btn2 = "Cancel";
            }else{
                string_title = "개인정보취급 사용자동의서";
                userCheck.setText("개인정보이용 동의");
                textView_detail.setText("개인정보취급 전채내용 보기");
                string_btn1 = "확인";
                string_btn2 = "취소";
            }
            textView_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sub_detail();
                    }catch (Exception e) { }
                }
            });

            // The dialog field keeps this agreement dialog; setCancelable(false) is applied right
            // after show(), so back presses and outside taps do not close it.
            dialog = new AlertDialog.Builder(start_page_activity.this)
                    .setTitle(string_title)
                    .setView(content)
                    .setPositiveButton(string_btn1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // Acceptance needs both the ticked box and a confirmed
                                        // permission guide; anything else shows a toast and ends
                                        // the process.
                                        if (userCheck.isChecked()&&gps_guide_view==1) {
                                            lteServerChecker.my_delay(getApplicationContext(),200);
                                            Soft_PackageName = lteServerChecker.init_read(getApplicationContext(), "PackageName", "");
                                            if(Soft_PackageName==null)Soft_PackageName = "";

                                            // Storing init_gps as OK marks setup as finished, so
                                            // later starts take onCreate's direct path. Defaults
                                            // follow: PTT start and end volume 5,
                                            // user_ptt_volume_em 10, Bluetooth mode 1, mic 1.
                                            lteServerChecker.init_write(getApplicationContext(), "init_gps", "OK");
                                            lteServerChecker.init_write(getApplicationContext(), "user_ptt_volume_start", "5");
                                            lteServerChecker.init_write(getApplicationContext(), "user_ptt_volume_end", "5");
                                            lteServerChecker.init_write(getApplicationContext(), "user_ptt_volume_em", "10");

                                            // 블루투스 모드 기본=1
                                            lteServerChecker.init_write(getApplicationContext(),"Bluetooth_mode", "1");
                                            lteServerChecker.init_write(getApplicationContext(),"select_mic", "1");
                                             {
                                                // Free mode, detected by package name or by the
                                                // stored setting, turns on fcm_auto_connection and
                                                // sets option_map to 2; any other mode stores 0 for
                                                // both.
                                                if( (lteServerChecker.str_check(getApplicationContext().getPackageName(),"com.elnedor_free")==1)
                                                        ||(lteServerChecker.str_check(Soft_PackageName,"Free")==1))
                                                {
                                                    lteServerChecker.init_write(getApplicationContext(),"fcm_auto_connection", "1");
                                                    lteServerChecker.init_write(getApplicationContext(),"option_map", "2");
                                                }else{
                                                    lteServerChecker.init_write(getApplicationContext(),"fcm_auto_connection", "0");
                                                    lteServerChecker.init_write(getApplicationContext(),"option_map", "0");
                                                }
                                            }
                                            lteServerChecker.init_write(getApplicationContext(),"select_headset_reconnection", "0");

                                            // 블루투스 장치 활성화 (기본값=활성화)
                                            lteServerChecker.init_write(getApplicationContext(),"select_bluetooth_device_on_off", "1");
                                            // 블루투스 sco활성화 (기본값=사용안함)
                                            lteServerChecker.init_write(getApplicationContext(),"select_bluetooth_sco", "0");

                                            // Started after the settings are written, so the
                                            // background thread and the checks it triggers see
                                            // them. The install time is then stored in a year,
                                            // month, day, hour, minute, second pattern with Korean
                                            // unit labels.
                                            sub_Async_my_init();
                                            long now = System.currentTimeMillis();		// 시스템 시간을 받아옴
                                            Date date = new Date(now);			// Date 객체 생성
                                            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");			// 날짜, 시간을 가져오고 싶은 형태 입력
                                            String formatDate = sdfNow.format(date);
                                            lteServerChecker.init_write(getApplicationContext(),"app_install_time", formatDate);

                                        } else {
                                            if (english_change == 1) lteServerChecker.sub_toast(getApplicationContext(), "(Personal information use agreement) + (G location-based service terms and conditions) must agree to use this app");
                                            else lteServerChecker.sub_toast(getApplicationContext(), "(개인정보 이용동의)+(G위치기반서비스 이용약관)동의하셔야 본앱 사용가능");
                                            System.exit(0);
                                        }
                                    } catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","sub_is_check(),Exception e="+e);}
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(string_btn2,new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                System.exit(0);
                                dialog.dismiss();
                            }catch (Exception e) {}
                        }
                    }).show();
            dialog.setCancelable(false);
        } catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","sub_is_check()-end,Exception e="+e);}
    }

    // 권한설정 안내창
    void sub_Permition_view(){
        try {
            String str_btn1="",str_title="";
            if(english_change==1)     {
                str_btn1 = "Ok";
                str_title = "Authority setting guide";
            }else{
                str_btn1 = "확인";
                str_title = "권한설정 안내";
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setIcon(R.drawable.icon_45);      // 앱 아이콘설정
            builder.setTitle(str_title);
            builder.setCancelable(false);

            if(english_change==1)
            {
                String string_message;

                string_message = "[Microphone]: Microphone recording is required for non-transmission.\n[Phone]: Use this privilege to check whether or not to make a call.\n[Contact (Address Book)]: To use the call function. Contact access is required.\n[Storage]: Storage is required to read/write photos and listen to radio again\n[Location Information]:Uses location information to display the user's location when sending.\n\nThe items listed above are mandatory items that require the app. Set [Allow]";
                builder.setMessage(string_message);
            }else {
                String string_message;
                string_message= "[마이크]:사용자음성 송신(전송)하기위해 이권한을 사용합니다.\n"+"[전화]:통화여부를 확인하기위해 이권한을 사용합니다.\n"+"[연락처(주소록)]:호출기능을 사용하기위해 이권한을 사용합니다.\n"+"[저장용량]:사진 읽고/쓰기 및 수신무전 다시듣기를 하기위해 이권한을 사용합니다.\n"+"[위치정보]:송신자위치,이동속도,주소검색기능을 위해 이권한을 사용합니다.\n"
                        +"\n"
                        +"위에 나열한 항목은 앱이 필요한 필수항목입니다.[허용]을 설정하세요";


                builder.setMessage(string_message);
            }



            builder.setPositiveButton(str_btn1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Marking the guide as confirmed is what later lets sub_is_check accept
                        // the agreement; the permission request follows right after.
                        gps_guide_view =1;
                        sub_PERMISSION();

                    }catch(Exception e) {
                        my_log.file(getApplicationContext(),"catch_error","sub_Permition_view(),Exception e="+e);
                    }     // 권한 승인 받기
                    // By the time the button is pressed, Dialog_note refers to this guide dialog,
                    // since the assignment below runs before show().
                    Dialog_note.dismiss();
                }
            });

            if(Dialog_note != null) Dialog_note.dismiss();
            Dialog_note  = builder.create();

            Dialog_note.getWindow().setGravity(Gravity.CENTER);
            Dialog_note.show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(),"catch_error","sub_Permition_view()-end,Exception e="+e);
        }
    }
    /**
     * With any of the seven permissions missing on API 23+, it sets PERMISSIONS to 1 and requests
     * all seven with code 1, and the flow continues in onRequestPermissionsResult. Otherwise it
     * normalizes the stored mode and calls sub_run.
     */
    void sub_PERMISSION() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (// Android OS 버전이 23이상일경우 권한체크
                        ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED))
                {
                    // permission 이 없을경우
                    PERMISSIONS =1;
                    ActivityCompat.requestPermissions(this,new String[]{//권한 여러개 요청
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 1);  // requestPermissions()의 두번째 매개변수는 배열이므로 여러개의 권한을 요청할 수 있다.

                }else
                {
                    // permission 이 있을경우
                    Soft_PackageName = lteServerChecker.init_read(getApplicationContext(), "PackageName", "");
                    if(Soft_PackageName==null)Soft_PackageName = "";
                    // A stored value that str_check matches to neither Enterprise nor Free is
                    // rewritten: com.elnedor maps to Enterprise, com.elnedor_free to Free, and
                    // anything else to Enterprise.
                    if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") != 1 && lteServerChecker.str_check(Soft_PackageName, "Free") != 1) {
                        // 초기 실행시 설정값이 없을경우
                        if (lteServerChecker.str_check(Soft_PackageName, "com.elnedor") == 1) {
                            Soft_PackageName = "Enterprise";
                            lteServerChecker.init_write(getApplicationContext(), "PackageName", Soft_PackageName);
                        } else if (lteServerChecker.str_check(Soft_PackageName, "com.elnedor_free") == 1) {
                            Soft_PackageName = "Free";
                            lteServerChecker.init_write(getApplicationContext(), "PackageName", Soft_PackageName);
                        } else {
                            //  예외케이스
                            Soft_PackageName = "Enterprise";
                            lteServerChecker.init_write(getApplicationContext(), "PackageName", Soft_PackageName);
                        }
                    }
                    sub_run();
                }
        } catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","sub_PERMISSION()-end,Exception e="+e);}
    }
    /**
     * Checks the battery exemption after sub_Async_my_init. On API 23+ a missing exemption shows a
     * toast and finishes; a granted one records app_battery_add as YES and continues to
     * wifi_check. Older versions store a Korean marker meaning exception version and continue.
     */
    void sub_battrey_app_add_is_check(){
        try {
            Boolean check_boo=null;
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                check_boo = powerManager.isIgnoringBatteryOptimizations(getApplicationContext().getPackageName());// 권한 확인
                if (check_boo == false) {
                    if(english_change==1)   lteServerChecker.sub_toast(getApplicationContext(), "Allow it to run in the background.");
                    else lteServerChecker.sub_toast(getApplicationContext(), "HD무전기 백그라운드에서 실행되도록 허용하셔야 사용가능하겠습니다.");
                    finish();
                    return;
                }
                lteServerChecker.init_write(getApplicationContext(),"app_battery_add","YES");
                wifi_check();
            }else{
                lteServerChecker.init_write(getApplicationContext(),"app_battery_add","예외버전");
                wifi_check();
            }
        } catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","app_battery_add()-end,Exception e="+e);}
    }
    /**
     * WiFi turned off: go straight to the server status check. WiFi on: a checkNetwork result that
     * str_check matches to W continues; anything else shows a non-cancelable dialog, worded for
     * carrier data use while WiFi is on, whose only button finishes the activity.
     */
    void wifi_check(){
        try {
            WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String str_buf1="",str_buf2="",str_buf3="";
            boolean bol = wm.isWifiEnabled();// 와이파이가 켜져있음
            if(bol){
                String net_info = lteServerChecker.checkNetwork(getApplicationContext());
                if (lteServerChecker.str_check(net_info,"W")==0) {
                    if(english_change==1)   {
                        str_buf1="Turn off WiFi device";
                        str_buf2="Carrier data (LTE, 5G) is in use.\n"+"This walkie-talkie can be used only when (WiFi device) is turned off when using carrier data.";
                        str_buf3="Quit";
                    }else{
                        str_buf1="WiFi장치 끄고 실행해주세요";
                        str_buf2="통신사 데이터(LTE/5G)사용시 (WiFi장치)를 꺼야 사용가능하겠습니다.(접속장애방지)";
                        str_buf3="앱종료";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(str_buf1);
                    builder.setMessage(str_buf2);
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.icon_45);
                    builder.setPositiveButton(str_buf3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                finish();
                            }catch (Exception e) {
                                my_log.file(getApplicationContext(),"catch_error","wifi_check()-1,Exception e="+e);
                            }
                        }
                    });
                    builder.show();
                } else {
                    sub_Async_elnedor_free_run_check();
                }
            }else{
                sub_Async_elnedor_free_run_check();
            }
        } catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","wifi_check(),Exception e="+e);}
    }
    /**
     * Picks the header text: the combined-version name while app_select is 0 or the mode is
     * unknown, otherwise the Enterprise or Free label. When a selection exists, it also refreshes
     * Soft_PackageName from storage. pos is not used, and failures such as a missing title view
     * are ignored.
     */
    void sub_title(String pos){
        try {
            TextView action_bar_text = (TextView)findViewById(R.id.textView_app_name);

            String str_app_select = lteServerChecker.init_read(getApplicationContext(), "app_select", "0");
            if (lteServerChecker.str_check(str_app_select, "0") == 1) {
                if(english_change==1)
                    title_name="HD Walkie-Talkie";
                else title_name="HD무전기(통합버전)\n( 실시간 무전기 )";
            }else {
                Soft_PackageName = lteServerChecker.init_read(getApplicationContext(), "PackageName", "");
                if ( Soft_PackageName == null) Soft_PackageName = "";
                if (lteServerChecker.str_check(Soft_PackageName, "Enterprise") == 1) {
                    if(english_change==1)
                        title_name="HD Walkie-Talkie\n( Enterprise )";
                    else title_name="HD무전기-기업형\n( 실시간 무전기 )";
                } else if (lteServerChecker.str_check(Soft_PackageName, "Free") == 1) {
                    if(english_change==1)
                        title_name="HD Walkie-Talkie\n( Free )";
                    else title_name="HD무전기-Free\n( 실시간 무전기 )";
                } else {
                    if(english_change==1)  title_name="HD Walkie-Talkie";
                    else title_name="HD무전기(통합버전)\n( 실시간 무전기 )";
                }
            }

            action_bar_text.setText(title_name);

        }catch (Exception e) {}
    }

    /**
     * Korean-only dialog shown when both the free and the enterprise packages are installed. Its
     * only button opens the system uninstall screen for com.elnedor_free and finishes. The dialog
     * cannot be cancelled, so the user must take that route or leave the app.
     */
    public void app_del_view() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(start_page_activity.this);
            builder.setTitle("앱 삭제 필요");
            builder.setCancelable(false);

            builder.setMessage("(통합버전)(무료)버전 동시설치시 사용하실수가없습니다. (무료버전)삭제후 (통합버전)을 통해 무료로 사용가능하겠습니다..");

            builder.setPositiveButton("(무료버전)삭제", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Uri packageUri = Uri.fromParts("package", "com.elnedor_free", null);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

                        startActivity(uninstallIntent);
                        finish();

                    } catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "app_del_view()-1,Exception e=" + e);
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "app_del_view()-end,Exception e=" + e);
            System.exit(0);
        }
    }
}
