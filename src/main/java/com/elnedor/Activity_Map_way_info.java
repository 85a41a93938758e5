/*
 * Shows a Google map and, when a menu entry is chosen, fetches a list of points from a server and
 * draws each one as a custom marker with a speed value and a rotated arrow. onCreate requests the
 * map asynchronously; onMapReady stores it, centers it and inflates one marker layout that is
 * reused for every marker. A menu choice runs sub_Progress, which shows a non-cancelable progress
 * dialog and clears the map. A worker thread then calls sub_way_list to POST the option and time
 * to the server and parse the reply into sub_way_list_max and the parallel items_* arrays. Back on
 * the UI thread those arrays become MarkerItem objects, and Marker_way renders each by
 * snapshotting the shared marker view into a bitmap icon, after which the dialog is hidden; the
 * map must be ready before a fetch because the fetch starts with mMap.clear().
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the finished map back
 * through onMapReady.
 */
public class Activity_Map_way_info extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; sub_Progress and Marker_way dereference it, so a fetch started
     * before the map callback fails inside their catch blocks.
     */
    private GoogleMap mMap;
    /**
     * The builder and dialog for the progress popup; My_Dialog is replaced on every
     * ShowProgressDialog call and is the one HideProgressDialog later dismisses.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog My_Dialog;

    //============================================================================================
    TextView map_maker_way_text;
    /**
     * These views and the text view above are looked up inside marker_root_view in onMapReady;
     * Marker_way rewrites the text, color and arrow rotation of these same instances before each
     * snapshot, so all markers share one view tree.
     */
    ImageView map_marker_way_image;
    /**
     * Inflated once with no parent, so it is never attached to the window; createDrawableFromView
     * measures, lays out and draws it by hand.
     */
    View marker_root_view;
    ham_su ham_su_2 = new ham_su();

    /**
     * The arrow image inside the marker layout; Marker_way sets its rotation in degrees from the
     * item's angle string.
     */
    ImageView imageButton_way_clock;
    //============================================================================================
    String color_black = "#000000";
    /**
     * Together with color_black above, these are hex strings for Color.parseColor; Marker_way
     * picks only between color_black and color_red for the speed text.
     */
    String color_orange = "#ffcc66";
    String color_yellow = "#ffff00";
    String color_blue = "#00ffff";
    String color_red = "#C51111";
    String color_green = "#00ff00";
    String color_white = "#eeeeee";
    //============================================================================================
    String gps_x = "37.527523";
    /**
     * Together with gps_x above, the starting camera target; onMapReady parses them with
     * Double.valueOf, gps_x as latitude and gps_y as longitude.
     */
    String gps_y = "126.96568";

    String send_number = "";
    String recv_nick_name = "";

    String Str_get_gps_speed = "0", Str_gps_angle_rcv = "0", Str_gps_len = "";
    /**
     * Item count taken from the first line of the server reply; it is reset to 0 before each
     * request and serves as the loop bound when the UI thread builds markers.
     */
    int sub_way_list_max = 0;
    /**
     * Option code of the last menu choice; Marker_way reads it to decide whether the marker text
     * also shows the time (code 2 only).
     */
    int option = 0;
    String[] items_name = new String[10];
    /**
     * items_x through items_time are parallel arrays indexed by item position; sub_way_list
     * replaces each with a new array sized to the announced count, so the initial length of 10
     * only applies before the first fetch.
     */
    String[] items_x = new String[10];
    String[] items_y = new String[10];
    String[] items_speed = new String[10];
    String[] items_angle = new String[10];
    String[] items_time = new String[10];
    String[] items2 = new String[10];
    /**
     * Set to 1 when ham_su.getSystemLanguage() returns 0, which selects the English title and
     * toast in onCreate.
     */
    int english_change = 0;
    //============================================================================================
    SupportMapFragment mapFragment = null;

    //============================================================================================
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_way_info);
        // Any failure during setup, including a fragment lookup that returns null, is only written
        // to the log file and the activity stays open.
        try {
            //=========================================================================================
            if (ham_su.getSystemLanguage() == 0) //영어사용
                english_change = 1;
            //=========================================================================================
            my_log.d("map_액티비티", "map_액티비티= onCreate()");
            //==========================================================================================
            // 화면 세로 방향 고정
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //==========================================================================================
            //화면 켜짐 유지
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //==========================================================================================
            // Get the SupportMapFragment and request notification
            // when the map is ready to be used.
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.layout_activity_map_way_info);
            // The map arrives later through onMapReady; until then mMap is null.
            mapFragment.getMapAsync(this);
            //==========================================================================================
            //화면타이틀
            if (english_change == 1) {
                // English title plus a toast pointing the user to the menu at the upper right,
                // where every traffic fetch starts.
                this.setTitle("Real-time traffic information");
                Toast.makeText(getApplicationContext(), "The menu will be displayed when clicking on the upper right.", Toast.LENGTH_LONG).show();
            } else {
                // The Korean title and toast used for all other system languages.
                this.setTitle("실시간 교통정보");
                Toast.makeText(getApplicationContext(), "우측상단 (...)클릭시 메뉴가 표시되겠습니다.", Toast.LENGTH_LONG).show();
            }
            //==========================================================================================
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Map_Activity_onCreate(),Exception e=" + e);
        }
    }

    //============================================================================================
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs once the map requested in onCreate is available: it disables rotation gestures,
        // centers on gps_x/gps_y at zoom level 8 and prepares the reusable marker view and its
        // child views.
        try {
            my_log.d("map_액티비티", "map_액티비티= onMapReady()");
            //==========================================================================================
            // Map is ready
            mMap = googleMap;
            //회전기능 막는 코드
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            //==========================================================================================
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(gps_x), Double.valueOf(gps_y)), 8));
            //===========================================================================================
            marker_root_view = LayoutInflater.from(this).inflate(R.layout.map_marker_layout_way, null);
            //---------------------------------------------------------------------------------------
            map_maker_way_text = (TextView) marker_root_view.findViewById(R.id.map_maker_way_text);
            map_marker_way_image = (ImageView) marker_root_view.findViewById(R.id.map_marker_way_image);
            imageButton_way_clock = (ImageView) marker_root_view.findViewById(R.id.imageButton_way_clock);
            // The clock_arrow drawable serves as the direction indicator; afterwards Marker_way
            // changes only its rotation.
            imageButton_way_clock.setImageResource(R.drawable.clock_arrow);
            //===========================================================================================
            map_maker_way_text.setText("aa");
            // Placeholder text and zero rotation remain until Marker_way writes real values for an
            // item.
            imageButton_way_clock.setRotation(0);
            //===========================================================================================
        } catch (Exception e) {
            // If inflation or a view lookup fails here, the marker views stay null and every later
            // Marker_way call ends in its catch without adding a marker.
            my_log.file(getApplicationContext(), "catch_error", "Map_Activity_onMapReady(),Exception e=" + e);
        }
    }

    //===========================================================================================
    private Marker Marker_way(MarkerItem markerItem, boolean is_clear, int cnt) {
        //////////////////////////// 마커 시작/////////////////////////////////////////////////////////////////////////////////////////
        try {
            // Builds one marker for index cnt: the position comes from markerItem, while speed,
            // angle and time come from the items_* arrays at the same index, so cnt must match the
            // item's list position. It returns null on every path; the marker is added to mMap as
            // a side effect.
            my_log.d("map_액티비티", "map_액티비티= Marker_image()");
            //==========================================================================================
            LatLng position = new LatLng(markerItem.getLat(), markerItem.getLon());
            //==========================================================================================
            String price = markerItem.getPrice();
            //==========================================================================================
            MarkerOptions markerOptions = new MarkerOptions();
            // The title is the item's price string, which sub_Progress always sets to an empty
            // string.
            markerOptions.title(price);
            markerOptions.position(position);
            //==========================================================================================
            float items_speed_way = Float.valueOf(items_speed[cnt]);
            // The speed string must parse as a float; above 60 the text is black, otherwise red,
            // so "61" shows black while "60" or "12.5" shows red.
            if (items_speed_way > 60) {
                map_maker_way_text.setTextColor(Color.parseColor(color_black));
            } else {
                //적색
                map_maker_way_text.setTextColor(Color.parseColor(color_red));
            }
            // With option 2 the text reads the speed followed by the time in parentheses, for
            // example "45(12:30)"; items_time is filled only when the fetch used option 2, so
            // other options show the speed alone.
            if (option == 2) {
                map_maker_way_text.setText(items_speed[cnt] + "(" + items_time[cnt] + ")");
            } else {
                map_maker_way_text.setText(items_speed[cnt]);
            }
            //===========================================================================================
            int rotate_angle = Integer.parseInt(items_angle[cnt]);
            // The angle must be an integer string; a value such as "90.5" makes Integer.parseInt
            // throw, and the catch then skips this marker because addMarker has not run yet.
            imageButton_way_clock.setRotation(rotate_angle);
            // 마커 이미지 변경시키는 코드
            markerOptions.anchor(0.0f, 1.0f);
            // The anchor set above puts the icon's bottom-left corner on the position. The bitmap
            // is captured after the text, color and rotation changes, so each icon freezes the
            // current item's values even though the view is reused.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker_root_view)));
            mMap.addMarker(markerOptions);
            //===========================================================================================
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Map_Activity_Marker_image(),Exception e=" + e);
        }
        return null;
    }

    //============================================================================================
    // View를 Bitmap으로 변환
    private Bitmap createDrawableFromView(Context context, View view) {
        // Renders a detached view to a bitmap: it sizes the view from its own content, lays it out
        // at that size and draws it onto a fresh ARGB_8888 canvas. If any step throws, it returns
        // null.
        Bitmap bitmap = null;
        try {
            //==========================================================================================
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            //============================================================================================
            // view 사이즈 계산 & 셋팅
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The raw pixel counts are passed as measure specs; their mode bits are zero, which
            // Android reads as UNSPECIFIED, so the view takes its natural wrap-content size.
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            //============================================================================================
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); // 측정한 크기로 배치 (화면 크기로 배치하면 세로 가운데 정렬된 내용이 Bitmap 밖에 그려져 마커가 빈 그림이 됨)
            //============================================================================================
            view.buildDrawingCache();
            // The bitmap takes the measured width and height; if either is 0, createBitmap throws
            // and the method returns null.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            //============================================================================================
            // Draw view to canvas
            Canvas canvas = new Canvas(bitmap);
            // Drawing relies on the layout from the step above, so measure and layout must run
            // before this call.
            view.draw(canvas);
            //============================================================================================
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Map_Activity_createDrawableFromView(),Exception e=" + e);
        }
        return bitmap;
    }
    //============================================================================================
    //==========================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu_main items, whose ids onOptionsItemSelected dispatches on.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment's onLowMemory runs after the activity's own teardown; the null check covers
        // a failed lookup in onCreate.
        try {
            if (mapFragment != null) {
                mapFragment.onLowMemory();
            }
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_Map_way_info_onDestroy(),Exception e=" + e);
        }
    }

    /**
     * Maps each menu id to an option code and a time string for sub_Progress: entries 1 to 11
     * fetch, the help entry opens menu_view and entry 12 closes the activity. The fetch runs
     * asynchronously, so every branch returns at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        try {
            int id = item.getItemId();
            //---------------------------------------------------------------
            if (mapFragment != null) {
                // Runs on every selection before the id is checked, including help and close.
                mapFragment.onLowMemory();
            }

            if (id == R.id.action_map_help) {
                // The option field is stored before any call; Marker_way reads this field, while
                // sub_way_list uses the option_value passed to it.
                option = 0;
                //--------------------------------------------------------------------------------------------
                menu_view();
                return true;
            } else if (id == R.id.action_map_all_1) {
                option = 0;
                // Option 0 is parsed the same way as 1 and 3: four lines per item and no time
                // line.
                sub_Progress(service_main.server_url, "10", option);
                return true;
            } else if (id == R.id.action_map_all_2) {
                option = 2;
                sub_Progress(service_main.server_url, "10", option);
                return true;
            } else if (id == R.id.action_map_all_3) {
                option = 1;
                sub_Progress(service_main.server_url, "10", option);
                return true;
            } else if (id == R.id.action_map_all_4) {
                option = 2;
                sub_Progress(service_main.server_url, "10", option);
                return true;
            } else if (id == R.id.action_map_all_5) {
                option = 3;
                sub_Progress(service_main.server_url, "10", option);
                return true;
            } else if (id == R.id.action_map_all_6) {
                option = 1;
                // The same option codes as the entries above, with "20" as the time value sent to
                // the server.
                sub_Progress(service_main.server_url, "20", option);
                return true;
            } else if (id == R.id.action_map_all_7) {
                option = 2;
                sub_Progress(service_main.server_url, "20", option);
                return true;
            } else if (id == R.id.action_map_all_8) {
                option = 3;
                sub_Progress(service_main.server_url, "20", option);
                return true;
            } else if (id == R.id.action_map_all_9) {
                option = 1;
                // The "30" variants of the same three option codes.
                sub_Progress(service_main.server_url, "30", option);
                return true;
            } else if (id == R.id.action_map_all_10) {
                option = 2;
                sub_Progress(service_main.server_url, "30", option);
                return true;
            } else if (id == R.id.action_map_all_11) {
                option = 3;
                sub_Progress(service_main.server_url, "30", option);
                return true;
            } else if (id == R.id.action_map_all_12) {
                // Closes the activity without any fetch.
                finish();
                return true;
            }
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "onOptionsItemSelected(),Exception e=" + e);
        }
        // Ids that match no branch, and selections whose handling threw, fall through to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }
    //===========================================================================================

    //===========================================================================================
    private void sub_Progress(final String server_url_rcv, final String times, final int option_value) {
        // Order matters: the dialog is shown and the map cleared on the calling UI thread, the
        // network work runs on a new thread, and marker drawing is posted back with runOnUiThread
        // because GoogleMap and views may only be touched on the UI thread.
        try {
            //==========================================================================================
            if (service_main.english_change == 1) {
                // The loading text follows service_main.english_change, not this activity's own
                // english_change.
                ShowProgressDialog("Loading real-time traffic information...");
            } else {
                ShowProgressDialog("실시간 교통정보\n로딩중...");
            }
            //===========================================================================================
            mMap.clear();
            //===========================================================================================
            new Thread(new Runnable() {
                public void run() {
                    // sub_way_list blocks this worker thread for up to the connect and read
                    // timeouts before the UI step is posted.
                    try {
                        //서버에서 교통정보 목록을 수신한다.
                        sub_way_list(server_url_rcv, times, option_value);
                        //==========================================================================================
                        //===============UI 스레드에서 마커를 표시한다==================================================
                        runOnUiThread(new Runnable() {
                            // Reads sub_way_list_max and the items_* arrays written by the worker;
                            // posting only after sub_way_list returns keeps these reads after
                            // those writes.
                            @Override
                            public void run() {
                                //################################################################################################
                                try {
                                    //###########################################################################################
                                    List<MarkerItem> markerItemList = new ArrayList<>();
                                    //============================================================================================
                                    //수신한 갯수 만큼 .add 생성
                                    String str_get_gps_x = "", str_get_gps_y = "";
                                    // The index i is used twice: first to copy coordinates into
                                    // MarkerItem objects, then reset to 0 so that Marker_way
                                    // receives each item's array index along with it.
                                    int i = 0;
                                    //==========================================================================================
                                    int cnt_total = sub_way_list_max;
                                    // With a count of 0, for example after a failed request, no
                                    // markers are drawn and only the dialog is hidden.
                                    if (cnt_total > 0) {
                                        while (i < sub_way_list_max) {

                                            // The coordinates are strings parsed with
                                            // Double.valueOf; x becomes the MarkerItem latitude
                                            // and y its longitude.
                                            str_get_gps_x = items_x[i];
                                            str_get_gps_y = items_y[i];
                                            //---------------------------------------------------------------------------------------
                                            markerItemList.add(new MarkerItem(Double.valueOf(str_get_gps_x), Double.valueOf(str_get_gps_y), ""));
                                            //---------------------------------------------------------------------------------------
                                            i++;
                                        }
                                        //---------------------------------------------------------------------------------------
                                        i = 0;
                                        //============================================================================
                                        for (MarkerItem markerItem : markerItemList) {
                                            // Markers are built one after another on this thread,
                                            // which the shared marker view requires.
                                            Marker_way(markerItem, false, i);
                                            //============================================================================
                                            i = i + 1;
                                        }
                                    }
                                    //===========================================================================================
                                    HideProgressDialog();
                                    //==========================================================================================
                                } catch (Exception e) {
                                    // A coordinate that fails to parse aborts the batch before any
                                    // Marker_way call, so no markers appear; the dialog is still
                                    // hidden.
                                    my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-3,Exception e=" + e);
                                    HideProgressDialog();
                                }
                            }//run
                        });
                        //###############################################################################################################
                    } catch (Exception e) {
                        // Reached on the worker thread; HideProgressDialog can be called here
                        // because it posts the dismissal to the main looper.
                        my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-2,Exception e=" + e);
                        HideProgressDialog();
                    }
                }
            }).start();//Thread
        } catch (Exception e) {
            // Covers failures on the UI thread before the worker starts, such as mMap still being
            // null.
            my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-1,Exception e=" + e);
            HideProgressDialog();
        }
    }//sub_prograssbar

    //==========================================================================================
    public void ShowProgressDialog(String hangul) {
        // Creates a new non-cancelable dialog from my_progress_dialog with the given text and
        // shows it; back presses and outside taps do not close it, so each show is paired with a
        // HideProgressDialog call on every path of sub_Progress.
        try {
            //==========================================================================
            dialogBuilder = new AlertDialog.Builder(this);
            // layout inflater 로 my_progress_dialog 에 정의된 내용을 기반으로 View 객체를 생성한다.
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_progress_dialog, null);
            //--------------------------------------------------------------------------------
            TextView text = (TextView) dialogView.findViewById(R.id.ProgressBar_textView);
            // The parameter is the message text shown in ProgressBar_textView.
            text.setText(hangul);
            //--------------------------------------------------------------------------------
            //객체를 설정된 Dialog 객체에 입력
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            // dialog를 생성한다.
            My_Dialog = dialogBuilder.create();
            // dialog를 화면에 표시한다.
            My_Dialog.show();
            //===============================================================================
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "ShowProgressDialog(),Exception e=" + e);
        }
    }

    //==========================================================================================
    public void HideProgressDialog() {
        // Posts the dismissal to the main looper 10 ms later, so callers on any thread can use it;
        // it dismisses whatever My_Dialog holds when the post runs.
        try {
            //================================================================================================
            Handler mHandler = new Handler(Looper.getMainLooper());
            //================================================================================================
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // The null check covers a hide before any show; errors from dismiss are
                        // ignored.
                        if (My_Dialog != null) My_Dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 10);
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "HideProgressDialog(),Exception e=" + e);
        }
    }

    //============================================================================================
    public void sub_way_list(String server_url_rcv, String str_get_time, int option_value) {
        //==========================================================================================
        URL ad = null;
        //---------------------------------------------------------------------------------------
        HttpURLConnection huc = null;
        //---------------------------------------------------------------------------------------
        try {
            // Runs on the worker thread: it POSTs option and time, then reads the reply line by
            // line into sub_way_list_max and the items_* arrays.
            sub_way_list_max = 0; //실패한 요청이 앞 결과를 남기지 않게 접속 전에 비운다
            //------------------------------------------------------------------------------------
            ad = new URL(server_url_rcv + "/elnedor/lte_way_list.php");
            //------------------------------------------------------------------------------------
            huc = (HttpURLConnection) ad.openConnection();
            //------------------------------------------------------------------
            huc.setDefaultUseCaches(false);
            // Output must be enabled before getOutputStream can be used for the POST body.
            huc.setDoInput(true);                        //서버로부터 내용을 받는 경우
            huc.setDoOutput(true);                       //서버로 내용을 전달
            huc.setUseCaches(false);
            huc.setDefaultUseCaches(false);
            // 20,000 ms each for connecting and for reading; if either runs out, a
            // SocketTimeoutException reaches the catches below.
            huc.setConnectTimeout(20000);
            huc.setReadTimeout(20000);
            //------------------------------------------------------------------
            huc.setRequestMethod("POST");
            // The body is form-encoded, so menu entry 8 sends "option=3&time=20".
            huc.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            huc.setRequestProperty("Connection", "close");
            //------------------|||||||------------------------------------------
            StringBuffer buffer = new StringBuffer()
                    .append("option").append("=").append(option_value)
                    .append("&").append("time").append("=").append(str_get_time);
            //------------------|||||||------------------------------------------
            OutputStreamWriter outStream = new OutputStreamWriter(huc.getOutputStream(), "EUC-KR");
            // The body is written in EUC-KR, and the reply below is decoded with the same charset.
            PrintWriter writer = new PrintWriter(outStream);
            //------------------|||||||------------------------------------------
            writer.write(buffer.toString());
            // Flushing and closing complete the body before getInputStream reads the reply.
            writer.flush();
            writer.close();//버퍼를 닫아줌
            outStream.close();//버퍼를 닫아줌
            //------------------------------------------------------------------
            InputStreamReader tmp = new InputStreamReader(huc.getInputStream(), "EUC-KR");
            // The reply starts with the item count line, optionally preceded by one blank line;
            // the item lines follow it.
            BufferedReader reader = new BufferedReader(tmp);
            String str;
            //--------------------------------------------------------------------------------------------
            str = reader.readLine();                 //str : 서버로부터 읽어온 문자열
            // An empty reply yields a count of "0".
            if (str == null) str = "0";
            //-----------------------------------------------------------------------------------
            //첫번째 줄이 비어 있으면 다음줄을 읽어 온다
            if (str.length() == 0)
                str = reader.readLine();
            // If the first line was blank and nothing follows, the count is also 0. A non-numeric
            // count line makes parseInt throw a NumberFormatException, which none of the catches
            // below match, so it reaches the worker thread's catch in sub_Progress.
            if (str == null) str = "0";
            //=========================================================================================
            sub_way_list_max = Integer.parseInt(str);
            //=========================================================================================
            items_x = new String[sub_way_list_max];
            // These arrays and items_x above are re-created at the announced size, dropping
            // earlier results; items_time is allocated even when no time lines will come.
            items_y = new String[sub_way_list_max];
            items_speed = new String[sub_way_list_max];
            items_angle = new String[sub_way_list_max];
            items_time = new String[sub_way_list_max];
            //==========================================================================================
            // 한 항목은 x, y, 속도, 방향 순서이며 option 2 일때는 시간이 추가된다
            int i = 0, k = 1;
            while ((str = reader.readLine()) != null) {
                //==========================================================================================
                if (str == null) str = "";
                //-----------------------------------------------------------------------------------
                switch (k) {
                    case 1:
                        items_x[i] = str;
                        break;
                    case 2:
                        items_y[i] = str;
                        break;
                    case 3:
                        items_speed[i] = str;
                        break;
                    case 4:
                        items_angle[i] = str;
                        // For every option other than 2, the angle line closes the item.
                        if (option_value != 2) {
                            i = i + 1;
                            k = 0;
                        }
                        break;
                    // Reached only with option 2; underscores in the time become colons, so
                    // "12_30" is stored as "12:30".
                    case 5:
                        items_time[i] = str.replaceAll("_", ":");
                        i = i + 1;
                        k = 0;
                        break;
                }
                // Runs after every case, turning a reset k of 0 into 1 for the next item's first
                // line.
                k = k + 1;
            }//while
            //=========================================================================================
            reader.close();
            tmp.close();
        } catch (SocketTimeoutException s) {
            // SocketTimeoutException is a subclass of IOException, so its catch has to come before
            // the IOException one; an error raised before the count is parsed leaves
            // sub_way_list_max at 0.
            my_log.file(getApplicationContext(), "catch_error", "sub_way_list-1,Exception e=" + s);
        } catch (MalformedURLException e) {
            my_log.file(getApplicationContext(), "catch_error", "sub_way_list-2,Exception e=" + e);
        } catch (IOException ex) {
            my_log.file(getApplicationContext(), "catch_error", "sub_way_list-3,Exception e=" + ex);
        } finally {
            try {
                if (huc != null) {
                    // disconnect runs in every outcome, releasing the connection even after an
                    // exception.
                    huc.disconnect();
                }
            } catch (Exception ex) {
                my_log.file(getApplicationContext(), "catch_error", "sub_way_list-4,Exception e=" + ex);
            }
        }
        //===========================================================================================================
    }

    //###########################################################################################
    public class MarkerItem {
        /**
         * A holder for one marker's coordinates and title string; as a non-static inner class,
         * each instance is tied to the activity.
         */
        double lat;
        double lon;
        String price;

        public MarkerItem(double lat, double lon, String price) {
            this.lat = lat;
            this.lon = lon;
            this.price = price;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public String getPrice() {
            return price;
        }
    }

    //###########################################################################################
    //==============================================================================
    private void menu_view() {
        // Builds a help dialog in code: a scrollable body TextView and a bold gray title TextView,
        // shown with a single close button.
        try {
            //----------------------------------------------------------------------------
            TextView v = new TextView(getApplicationContext());
            // Fixed Korean help text, shown whatever the value of english_change.
            v.setText("\n-본 기능은 비식별정보(위치/속도/방향)를 이용한 실시간 교통정보 서비스입니다.\n" +
                    "-본 앱은 고속버스사용자가 많은관계로 속도정보는 버스전용차선 속도정보가 대부분이겠습니다.\n" +
                    "-최대 표시갯수 : 2,000개\n" +
                    "-본 기능은 대한민국 전용 기능이되겠습니다.\n" +
                    "-무료버전 사용자는 기업형버전 사용자에 비해 교통정보 표시량이 극히적겠습니다.\n" +
                    "-위치정밀도는 인공위성 GPS좌표값만 사용하기 때문에 정밀하겠습니다.\n" +
                    "-본 기능은 구글지도를 활용한 서비스이기 때문에 지도업데이트에 따라 최신지도정보가 표시되지 않을수도 있겠습니다.\n" +
                    "-속도 60km/h 이하는 적색으로 표시되겠습니다.\n" +
                    "-속도 10km/h 이하는 표시되지 않겠습니다.");
            v.setTextSize(14);
            // The Scroller and ScrollingMovementMethod let the long text scroll inside the dialog
            // body.
            v.setScroller(new Scroller(this));
            v.setVerticalScrollBarEnabled(true);
            v.setMovementMethod(new ScrollingMovementMethod());
            v.setTextColor(Color.BLACK);

            TextView tv = new TextView(this);
            tv.setText("실시간 교통정보 서비스");
            tv.setTypeface(null, Typeface.BOLD);
            tv.setBackgroundColor(Color.LTGRAY);
            // TextView.setHeight takes pixels, so the title is 100 px tall whatever the screen
            // density.
            tv.setHeight(100);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(tv);

            builder.setView(v);
            //===========================================================================
            //   닫기 버튼 추가
            AlertDialog alertdialog = builder.create();
            // Cancelable, unlike the progress dialog, so a back press or outside touch closes it.
            alertdialog.setCancelable(true);

            // The listener is empty because an AlertDialog button closes the dialog on click by
            // itself.
            alertdialog.setButton("닫기",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertdialog.show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "menu_view()," + "Exception e=" + e);
        }
    }
    //---------------------------------------------------------------------------------------------

}
