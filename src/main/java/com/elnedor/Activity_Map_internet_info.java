/*
 * Fetches connection records (time, nickname, state, signal, telecom, x, y) from a server and
 * draws each one on a Google map as a text-labelled marker. onCreate requests the map
 * asynchronously, and onMapReady stores it, places the camera and inflates the one marker view
 * that every marker is drawn from. A menu pick in onOptionsItemSelected picks an option code and a
 * time value and passes them to sub_Progress. sub_Progress shows a blocking progress dialog,
 * clears the map and runs sub_internet_list on a worker thread, which POSTs them and fills
 * sub_internet_list_max and the parallel items_ arrays. Back on the UI thread, each record becomes
 * a MarkerItem, and Marker_way renders the shared view into a bitmap icon through
 * createDrawableFromView.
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
 * All request results pass between the worker thread and the UI thread through this activity's
 * fields, with no locking. The hand-off relies on runOnUiThread being called only after
 * sub_internet_list has finished writing.
 */
public class Activity_Map_internet_info extends AppCompatActivity implements OnMapReadyCallback {
    ham_su ham_su_2 = new ham_su();
    /**
     * Both views live inside marker_root_view and are looked up once in onMapReady. Marker_way
     * rewrites them for every marker.
     */
    TextView map_maker_internet_text;
    ImageView map_marker_internet_image;
    AlertDialog My_Dialog;
    AlertDialog.Builder dialogBuilder;
    /**
     * One inflated view serves all markers. It is copied into a new bitmap each time, so later
     * changes to it do not alter markers already on the map.
     */
    View marker_root_view;
    /**
     * Each colour is a "#RRGGBB" string that Marker_way passes to Color.parseColor when it sets
     * the label colour.
     */
    String color_black = "#000000";
    String color_orange = "#ffcc66";
    String color_yellow = "#ffff00";
    String color_blue = "#00ffff";
    String color_blue_2 = "#0000ff";
    String color_red = "#C51111";
    String color_green = "#00ff00";
    String color_white = "#eeeeee";
    /**
     * gps_x is read as latitude and gps_y as longitude when onMapReady places the first camera
     * view.
     */
    String gps_x = "37.527523"; //위도
    String gps_y = "126.96568"; //경도
    String send_number = "";
    String recv_nick_name = "";
    String Str_get_gps_speed = "0";
    String Str_gps_angle_rcv = "0";
    String Str_gps_len = "";
    /**
     * Reset to zero and then set from the first reply line by sub_internet_list on the worker
     * thread. The UI runnable in sub_Progress reads it as the number of records to draw.
     */
    int sub_internet_list_max = 0; //서버에서 가져온 총 갯수
    /**
     * Holds the option code of the last menu pick. sub_Progress receives the same value as an
     * argument.
     */
    int option = 0;
    /**
     * Parallel arrays in which index i of each one is a single record. They start with 10 slots,
     * and sub_internet_list reallocates those it fills to exactly the record count, so old results
     * are dropped once a new count is parsed.
     */
    String items_time[] = new String[10];
    String items_name[] = new String[10];
    String items_x[] = new String[10];
    String items_y[] = new String[10];
    String items_nick_name[] = new String[10];
    String items_state[] = new String[10];
    String items_signal[] = new String[10];
    String items_telecom[] = new String[10];
    String items2[] = new String[10];
    int english_change = 0;
    SupportMapFragment mapFragment = null;
    /**
     * Stays null until onMapReady runs. sub_Progress and Marker_way both dereference it.
     */
    private GoogleMap mMap;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_way_info);
        try {
            if (ham_su.getSystemLanguage() == 0) english_change = 1;
            my_log.d("map_액티비티", "map_액티비티= onCreate()");
            // The activity is locked to portrait, and the screen is kept on while it is shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //세로고정
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // If the fragment is not found, the next line throws NullPointerException. That is
            // caught and logged, and the map then never becomes ready.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.layout_activity_map_way_info);
            // onMapReady is called back later on the main thread. Until then mMap is null.
            mapFragment.getMapAsync(this);

            setTitle("통신사 (인터넷)장애정보");
            //--------------------------------------------------------------------------------------
            Toast.makeText(getApplicationContext(), "우측상단 (...)클릭시 메뉴가 표시되겠습니다.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_Map_internet_info_onCreate(),Exception e=" + e);
        }
    }

    @Override
    public void onMapReady(GoogleMap map_) {
        try {
            my_log.d("map_액티비티", "map_액티비티= onMapReady()");
            mMap = map_;
            mMap.getUiSettings().setRotateGesturesEnabled(false); //지도 회전잠금
            // Zoom level 8 centred on the default gps_x/gps_y point. The camera is not moved again
            // when markers are added.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.valueOf(gps_x), Double.valueOf(gps_y)), 8));

            // The view is inflated with no parent, so it has no layout params.
            // createDrawableFromView gives it wrap-content params before measuring.
            marker_root_view = LayoutInflater.from(this).inflate(R.layout.map_marker_layout_internet, null);
            map_maker_internet_text = (TextView) marker_root_view.findViewById(R.id.map_maker_internet_text);
            map_marker_internet_image = (ImageView) marker_root_view.findViewById(R.id.map_marker_internet_image);
            // Placeholder text only. Marker_way replaces it before any marker is drawn.
            map_maker_internet_text.setText("aa");
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_Map_internet_info_onMapReady(),Exception e=" + e);
        }
    }

    /**
     * Must run on the UI thread, because it changes views and the map. index_number_send selects
     * the record in the parallel items_ arrays; it has to match the position that markerItem came
     * from. The marker is added straight to mMap, and null is returned in every case.
     */
    private Marker Marker_way(MarkerItem markerItem, boolean draggable, int index_number_send) {
        try {
            my_log.d("map_액티비티", "map_액티비티= Marker_image()");
            LatLng position = new LatLng(markerItem.getLat(), markerItem.getLon());
            String price = markerItem.getPrice();
            MarkerOptions optFirst = new MarkerOptions();
            // The title is the MarkerItem label, and sub_Progress always passes an empty string
            // for it.
            optFirst.title(price);
            optFirst.position(position);
            // Every marker sets its own color and text, so none keeps what the previous marker left
            // on the shared view. A null signal throws and that marker is skipped.
            {
                // Readings below -119 are shown in red. For example, -120 is red and -119 is
                // black; an empty signal is black. A signal that is not an integer throws here, so
                // no marker is added for it.
                if (items_signal[index_number_send].length() > 0 && (Integer.parseInt(items_signal[index_number_send])) < -119)
                    map_maker_internet_text.setTextColor(Color.parseColor(color_red)); //빨간색
                else
                    map_maker_internet_text.setTextColor(Color.parseColor(color_black)); //검정색
                // replaceAll treats its first argument as a regular expression, so "(0)" is a
                // group matching one '0'. Each '0' character in the signal is replaced, and the
                // result is written back into the array, so the colour checks and the label below
                // both see it.
                if (ham_su.str_check(items_signal[index_number_send], "0") == 1 && items_nick_name[index_number_send].length() == 0) {
                    items_signal[index_number_send] = items_signal[index_number_send].replaceAll("(0)", "인터넷끊김");
                }
                // These checks run after the signal-based colour and override it. For example, a
                // nickname containing "송신중" with signal -125 is first set to red, then ends up
                // dark blue. When none of the three matches, the earlier red or black stays.
                if (items_nick_name[index_number_send].indexOf("송신중") != -1) {
                    map_maker_internet_text.setTextColor(Color.parseColor(color_blue_2)); //진파란색
                } else if (items_nick_name[index_number_send].indexOf("인터넷끊김") != -1) {
                    map_maker_internet_text.setTextColor(Color.parseColor(color_red)); //빨간색
                } else if (items_signal[index_number_send].indexOf("인터넷끊김") != -1) {
                    map_maker_internet_text.setTextColor(Color.parseColor(color_red)); //빨간색
                }
                // For example, nickname "abc", telecom "T1", signal "-105" and time "12_30_00"
                // give "[abc] T1(-105) 12_30_00". With an empty nickname the result is "T1(-105)
                // 12_30_00".
                if (items_nick_name[index_number_send].length() > 0) {
                    map_maker_internet_text.setText("[" + items_nick_name[index_number_send] + "] " + items_telecom[index_number_send] + "(" + items_signal[index_number_send] + ") " + items_time[index_number_send]);
                } else {
                    map_maker_internet_text.setText(items_telecom[index_number_send] + "(" + items_signal[index_number_send] + ") " + items_time[index_number_send]);
                }
            }
            optFirst.anchor(0, 1.0f); //--지도상 기준점을 아이콘 좌측하단부로 맞춘다.--
            // Each call makes a fresh bitmap from the current state of the shared view. This is
            // why the text and colour must be set before this line.
            optFirst.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker_root_view)));
            mMap.addMarker(optFirst);
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_Map_internet_info_Marker_image(),Exception e=" + e);
        }
        // Always returns null, whether the marker was added or an exception was logged.
        return null;
    }

    // View를 Bitmap으로 변환하는 부분
    private Bitmap createDrawableFromView(Context context, View view) {
        // Stays null if any step throws. For example, a view measured at zero width makes
        // Bitmap.createBitmap throw IllegalArgumentException, which is logged here.
        Bitmap bitmap = null;
        try {
            // The caller passes the activity itself, so the cast to Activity holds for the calls
            // shown.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Needed because the view was inflated without a parent. Without params, measuring it
            // would rely on missing layout information.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The raw pixel counts are passed as measure specs. Their top two mode bits are zero,
            // which MeasureSpec reads as UNSPECIFIED, so the view takes its own wrap-content size.
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); // 측정한 크기로 배치 (화면 크기로 배치하면 세로 가운데 정렬된 내용이 Bitmap 밖에 그려져 마커가 빈 그림이 됨)
            view.buildDrawingCache();
            // The bitmap is exactly the measured size, so the marker icon is as large as the label
            // layout.
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view is drawn onto a canvas backed by the bitmap, and that bitmap becomes the
            // marker icon.
            view.draw(canvas);
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_Map_internet_info_createDrawableFromView(),Exception e=" + e);
        }
        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_map_internet_info, menu);
        return true;
    }

    /**
     * Maps each menu item to an option code and a time string for sub_Progress. The help item
     * opens the help dialog, and the exit item closes the activity. Unmatched items, and any pick
     * whose handling threw, fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The fragment's onLowMemory is called on every menu pick, before the item is matched,
            // including help and exit.
            if (mapFragment != null) mapFragment.onLowMemory();
            //------------------------------------------------------------------------
            if (id == R.id.action_map_internet_help) {
                // The help item also resets option to 0, although menu_view does not read it.
                this.option = 0;
                menu_view();
                return true;
                //------------------------------------------------------------------------
            } else if (id == R.id.action_map_internet_1) {
                // Items 1 to 3 all use option 0 and differ only in the time sent: "15", "30" and
                // "60".
                this.option = 0;
                sub_Progress(service_main.server_url, "15", option);
                return true;
            } else if (id == R.id.action_map_internet_2) {
                this.option = 0;
                sub_Progress(service_main.server_url, "30", option);
                return true;
            } else if (id == R.id.action_map_internet_3) {
                this.option = 0;
                sub_Progress(service_main.server_url, "60", option);
                return true;
            } else if (id == R.id.action_map_internet_4) {
                // Items 4 to 6 use options 1 to 3, all with time "60". Like option 0, they are
                // refused on channels below 99.
                this.option = 1;
                sub_Progress(service_main.server_url, "60", option);
                return true;
            } else if (id == R.id.action_map_internet_5) {
                this.option = 2;
                sub_Progress(service_main.server_url, "60", option);
                return true;
            } else if (id == R.id.action_map_internet_6) {
                this.option = 3;
                sub_Progress(service_main.server_url, "60", option);
                return true;
            } else if (id == R.id.action_map_internet_7) {
                // Option 4 is sent with time "0".
                this.option = 4;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_8) {
                // Items 8 and 9 share option 5 and differ only in time, "60" versus "120". Option
                // 5 is the first code allowed on any channel.
                this.option = 5;
                sub_Progress(service_main.server_url, "60", option);
                return true;
            } else if (id == R.id.action_map_internet_9) {
                this.option = 5;
                sub_Progress(service_main.server_url, "120", option);
                return true;
            } else if (id == R.id.action_map_internet_10) {
                // From item 10 onward, each item maps to the next option code, 6 through 21,
                // always with time "0".
                this.option = 6;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_11) {
                this.option = 7;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_12) {
                this.option = 8;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_13) {
                this.option = 9;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_14) {
                this.option = 10;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_15) {
                this.option = 11;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_16) {
                this.option = 12;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_17) {
                this.option = 13;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_18) {
                this.option = 14;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_19) {
                this.option = 15;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_20) {
                this.option = 16;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_21) {
                this.option = 17;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_22) {
                this.option = 18;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_23) {
                this.option = 19;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_24) {
                this.option = 20;
                sub_Progress(service_main.server_url, "0", option);
                return true;
            } else if (id == R.id.action_map_internet_25) {
                this.option = 21;
                sub_Progress(service_main.server_url, "0", option);
                return true;
                //------------------------------------------------------------------------
            } else if (id == R.id.action_map_internet_99) {
                // Closes the activity. No request is started.
                finish();
                return true;
            }
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "onOptionsItemSelected(),Exception e=" + e);
        }
        return super.onOptionsItemSelected(item);
    }

    //////////////////////////////////////////////////////
    public class MarkerItem {
        /**
         * A position plus a label. The label becomes the marker title in Marker_way.
         */
        double lat;
        double lon;
        String price;

        /**
         * lat is taken from items_x and lon from items_y when sub_Progress builds these.
         */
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

    //////////////////////////////////////////////////////
    private void sub_Progress(String server_url, String str_time, int option_) {
        // Channel numbers below 99 combined with option codes 0 to 4 are refused with a toast
        // before any dialog or request. For example, my_ch "5" with option 2 stops here, while
        // my_ch "5" with option 5, or my_ch "150" with option 0, goes on. A non-numeric my_ch
        // throws NumberFormatException, which the outer catch logs before calling
        // HideProgressDialog.
        try {
            //----------------------------------------------------------------
            if (Integer.parseInt(service_main.my_ch) < 99 && option_ < 5) {

                Toast.makeText(getApplicationContext(), "공개채널에서는 (접속채널)에 대한 장애정보를 확인할수 없겠습니다.", Toast.LENGTH_LONG).show();
                return;

                //----------------------------------------------------------------
            } else {
                // The language choice here comes from service_main.english_change, not from this
                // activity's own english_change field.
                if (service_main.english_change == 1)
                    ShowProgressDialog("Carrier handicapped area\nLoading...");
                else ShowProgressDialog("통신사 장애지역\n로딩중...");
                // Existing markers are removed before loading so that each menu pick shows only
                // the new result set. mMap is null until onMapReady has run, in which case this
                // throws, is logged and hides the dialog without starting the request.
                mMap.clear();
                // The request runs on a separate thread, because Android does not allow network
                // access on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Blocks until the reply is read or the request fails. Network
                            // failures are logged inside and do not reach this catch.
                            sub_internet_list(server_url, str_time, option_); //서버송신
                            // Posted only after sub_internet_list returns, so the runnable reads
                            // the count and arrays that the worker has just written. It is posted
                            // even when the request failed, in which case the count is usually 0.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The count is shown even when it is zero.
                                        Toast.makeText(getApplicationContext(),"총 갯수 : "+sub_internet_list_max,Toast.LENGTH_LONG).show();
                                        List<MarkerItem> markerItemList = new ArrayList<>();
                                        // A count of zero, or a failed request, skips the marker
                                        // loop but still hides the progress dialog. Any exception
                                        // thrown inside this block is caught below, which hides
                                        // the dialog too, since it is not cancelable.
                                        if (sub_internet_list_max > 0) {
                                            // All coordinates are parsed before any marker is
                                            // drawn. One missing or non-numeric coordinate makes
                                            // Double.valueOf throw, so no markers appear at all.
                                            // This happens when the reply held fewer records than
                                            // its count.
                                            for (int i = 0; i < sub_internet_list_max; i++) {
                                                String x_ = items_x[i];
                                                String y_ = items_y[i];

                                                markerItemList.add(new MarkerItem(Double.valueOf(x_), Double.valueOf(y_), ""));
                                            }
                                            // The list is built in array order, so this counter
                                            // equals each record's index in the items_ arrays.
                                            int index_cnt = 0;
                                            for (MarkerItem markerItem : markerItemList) {
                                                Marker_way(markerItem, false, index_cnt);
                                                index_cnt++;
                                            }
                                        }
                                        // The dialog is hidden only after every marker has been
                                        // added, so it stays up during bitmap rendering.
                                        HideProgressDialog();
                                    } catch (Exception e) {
                                        my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-3,Exception e=" + e);
                                        HideProgressDialog();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-2,Exception e=" + e);
                            // Called from the worker thread. This works because HideProgressDialog
                            // posts its dismiss to the main looper.
                            HideProgressDialog();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // Reached when my_ch is not a number or when mMap is still null. There may be no open
            // dialog to hide.
            my_log.file(getApplicationContext(), "catch_error", "sub_prograssbar()-1,Exception e=" + e);
            HideProgressDialog();
        }
    }

    //프로그래스바다이얼로그 동작
    public void ShowProgressDialog(String str_msg) {
        // Must run on the UI thread. sub_Progress calls it from the menu handler.
        try {
            dialogBuilder = new AlertDialog.Builder(this);
            //프로그래스 다이얼로그를 띠운다.-------------------------------------
            LayoutInflater Dialog = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
            View layout = Dialog.inflate(R.layout.my_progress_dialog, null);
            TextView progress_text = layout.findViewById(R.id.ProgressBar_textView);
            progress_text.setText(str_msg);

            dialogBuilder.setView(layout);
            // Back presses and outside taps do not close the dialog. It stays until
            // HideProgressDialog dismisses it; the success path and each catch in sub_Progress
            // call that.
            dialogBuilder.setCancelable(false);
            // Each call overwrites My_Dialog, so HideProgressDialog can only reach the most
            // recently shown dialog.
            My_Dialog = dialogBuilder.create();
            //--------------------------------------------------------------------

            My_Dialog.show(); //프로그래스다이얼로그 생성

        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "ShowProgressDialog(),Exception e=" + e);
        }
    }

    /**
     * Safe to call from any thread, because the dismiss is posted to the main thread. It also
     * accepts being called when no dialog was ever shown.
     */
    public void HideProgressDialog() {
        try {

            // The dismiss is posted to the main looper with a 10 ms delay. It acts on whatever
            // My_Dialog refers to when the runnable runs, and exceptions from dismiss are ignored.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (My_Dialog != null) {
                            My_Dialog.dismiss();
                        }
                    } catch (Exception e0) {

                    }
                }
            }, 10);

        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "HideProgressDialog(),Exception e=" + e);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //서버송신 함수
    ////////////////////////////////////////////////////////////////////////////////////////////
    public void sub_internet_list(String server_url, String str_time, int option_) {
        // Runs on the worker thread. Its only output is sub_internet_list_max and the items_
        // arrays, which sub_Progress reads afterwards on the UI thread.
        HttpURLConnection conn = null;
        try {
            // Reset before connecting so that a failed request, even one that fails before the
            // reply is read, does not leave the previous count paired with the previous arrays.
            sub_internet_list_max = 0;
            // The endpoint path is appended to service_main.server_url, which is passed in by
            // sub_Progress.
            String host = server_url + "/elnedor/lte_internet_list.php";//데이터 읽어오기
            URL url = new URL(host);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);    // 입력 플래그 설정  (서버에서 읽기 모드 지정)
            // Output is enabled because the parameters are sent in the POST body.
            conn.setDoOutput(true);   //  출력 플래그 설정 (서버로 쓰기 모드 지정)
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            // Both the connect and read timeouts are 20 seconds. A timeout surfaces as
            // SocketTimeoutException and is only logged, which leaves the count at 0 if it happens
            // before the first line.
            conn.setConnectTimeout(20000);          /* milliseconds */
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");         // Request Method를 "POST"로 지정
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");  //request header 지정
            conn.setRequestProperty("Connection", "close");
            //서버로 쓰기
            StringBuffer postDataBuilder = new StringBuffer()
                    .append("ch").append("=").append(service_main.my_ch).append("&")
                    .append("option").append("=").append(option_).append("&")
                    .append("time").append("=").append(str_time);
            // The body is written in EUC-KR. For example, my_ch "150", option 5 and time "60" give
            // "ch=150&option=5&time=60". The values are appended as they are.
            OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "EUC-KR");
            PrintWriter writer = new PrintWriter(os);
            writer.write(postDataBuilder.toString());
            writer.flush();
            // Closing the writer finishes the request body. The response is then read from the
            // same connection.
            writer.close();
            os.close();

//----------------------------------------------------------------------------------------------
            //서버에서 읽기
            InputStreamReader tmp = new InputStreamReader(conn.getInputStream(), "EUC-KR");
            BufferedReader reader = new BufferedReader(tmp);
            String str = "";
//----------------------------------------------------------------------------------------------
            int index_cnt = 0;
            // The first line of the response is the record count. A missing line counts as zero,
            // and one blank line is skipped before the count is read. A non-numeric count throws
            // NumberFormatException, which none of these catch clauses handle, so it escapes to
            // the caller, which hides the dialog.
            if ((str = reader.readLine()) == null) str = "0";
            if (str.length() == 0) str = reader.readLine();
            if (str == null) str = "0";
            sub_internet_list_max = Integer.parseInt(str);
            my_log.d("sub_internet_list_max", "sub_internet_list_max=" + str);

            // A negative count throws NegativeArraySizeException here. That is not caught in this
            // method and ends up in the worker's catch.
            items_time = new String[sub_internet_list_max];
            items_nick_name = new String[sub_internet_list_max];
            items_state = new String[sub_internet_list_max];
            items_signal = new String[sub_internet_list_max];
            items_telecom = new String[sub_internet_list_max];
            items_x = new String[sub_internet_list_max];
            items_y = new String[sub_internet_list_max];
            str = "";
            // 한 항목은 7줄: 시간, 닉네임, 상태, 신호, 통신사, x, y
            int index_cnt2 = 1;
            while ((str = reader.readLine()) != null) {
                if (str == null) str = "";
                switch (index_cnt2) {
                    case 1:
                        items_time[index_cnt] = str;
                        break;
                    case 2:
                        items_nick_name[index_cnt] = str;
                        break;
                    case 3:
                        items_state[index_cnt] = str;
                        break;
                    case 4:
                        items_signal[index_cnt] = str;
                        break;
                    case 5:
                        items_telecom[index_cnt] = str;
                        break;
                    case 6:
                        items_x[index_cnt] = str;
                        break;
                    case 7:
                        items_y[index_cnt] = str;

                        // After the seventh field the record index moves on, and index_cnt2 is
                        // reset to 0 so that the increment below brings it back to 1. A trailing
                        // partial record leaves its remaining fields null.
                        index_cnt++;
                        index_cnt2 = 0;
                        break;
                }
                index_cnt2++;
            }
            reader.close();
            tmp.close();

        } catch (SocketTimeoutException e_a) {
            my_log.file(getApplicationContext(), "catch_error", "sub_internet_list-1,Exception e=" + e_a);
        } catch (MalformedURLException e_b) {
            my_log.file(getApplicationContext(), "catch_error", "sub_internet_list-2,Exception e=" + e_b);
        } catch (IOException e_c) {
            // An IOException while the records are being read leaves the parsed count in place
            // with partly filled arrays. The UI loop then hits a null coordinate and draws
            // nothing.
            my_log.file(getApplicationContext(), "catch_error", "sub_internet_list-3,Exception e=" + e_c);
        } finally {
            try {
                // The disconnect runs on every exit, including runtime exceptions that pass
                // through to the caller.
                if (conn != null)
                    conn.disconnect();
            } catch (Exception e) {
                my_log.file(getApplicationContext(), "catch_error", "sub_internet_list-4,Exception e=" + e);
            }
        }
    }


    /**
     * Shows a closable help dialog with a scrollable body. It does not touch the map or start any
     * request.
     */
    private void menu_view() {
        try {

            TextView view = new TextView(getApplicationContext());
            view.setText("\n-본 기능은 통신사 인터넷 장애발생지역을 표시하는 기능입니다.\n" +
                    "-(숫자)표시는 통신사 기지국간 연결 감도값\n" +
                    "  RSRP=(-110)이하시 무전 멈춤현상 발생\n" +
                    "  RSRP=(-120)이하시 무전 끊김현상 발생(인터넷 신호없음)\n" +
                    "-최대 표시갯수 : 1,000개\n" +
                    "-본 기능은 데이터 소모가 많은 기능입니다.\n" +
                    "-본 기능은 RAM(메모리)사용량이 큰 기능입니다. 저사양폰 또는 RAM여유가 없는 사용자는 폰이 느려지거나 앱이 강제종료되거나 본 기능이 멈춤현상이 생길수도 있겠습니다.\n" +
                    "-본 기능은 GPS장치=On으로 설정한 사용자의대한 장애정보만 표시되겠습니다.GPS=Off로 설정한 사용자의 장애정보는 확인이 불가능하겠습니다.테더링/핫스팟/WiFi 사용자도 표시되지않겠습니다\n" +
                    "-(인터넷끊김)정보는 5분단위로 기록되며 5분이내 발생되는정보는 확인되지 않겠습니다.\n" +
                    "-(인터넷끊김)정보는 빌드645버전부터 지원되므로 이전버전사용자에 대한정보는 확인되지 않겠습니다.\n" +
                    "-본 기능은 대한민국 전용 기능이 되겠습니다.\n" +
                    "-본 기능은 기업형버전 전용 기능이 되겠습니다.\n" +
                    "-본 기능은 기업형버전 회원가입자만 사용가능한 기능이 되겠습니다.\n" +
                    "-지도상 표시되는 숫자는 (시_분_초) 또는 (년월일)에 대한정보가 되겠습니다.\n" +
                    "-(인터넷끊김)표시는 사용자가 건물내부로 또는 엘리베이터를 탈경우 발생되는 끊김정보도 표시되겠습니다.\n" +
                    "-(인터넷끊김)정보는 GPS를 켜고사용하는 사용자에대한 정보만 표시되겠습니다.\n" +
                    "-본 기능은 구글지도를 활용한 서비스이기 때문에 지도업데이트에 따라 최신지도정보가 표시되지 않을수도 있겠습니다.");
            view.setTextSize(14);
            // A Scroller plus ScrollingMovementMethod lets the long help text scroll inside the
            // TextView.
            view.setScroller(new Scroller(this));
            view.setVerticalScrollBarEnabled(true);
            view.setMovementMethod(new ScrollingMovementMethod());
            view.setTextColor(Color.BLACK);

            TextView tv1 = new TextView(Activity_Map_internet_info.this);
            tv1.setText("인터넷장애표시 서비스");
            tv1.setTypeface(null, Typeface.BOLD); //볼드체설정
            tv1.setBackgroundColor(Color.LTGRAY);
            // The title height is set in pixels, so its size on screen depends on the device
            // density.
            tv1.setHeight(100);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(Color.BLACK);
            tv1.setTextSize(20);
            AlertDialog.Builder dlg = new AlertDialog.Builder(Activity_Map_internet_info.this)
                    .setCustomTitle(tv1)
                    .setView(view);
            // One Button dialog 를 생성하고 보여준다.
            AlertDialog alertDialog = dlg.create();
            // Unlike the progress dialog, this one can be dismissed with back or an outside tap.
            alertDialog.setCancelable(true);
            // The listener is empty. The dialog still closes, because AlertDialog buttons dismiss
            // it by default.
            alertDialog.setButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "inernet_menu_view(),Exception e=" + e);
        }
    }

}
