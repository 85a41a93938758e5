/*
 * Finds tow-truck drivers near the phone's GPS position, downloads each driver's picture, and
 * shows the results in a list where tapping an entry offers to dial that driver. onCreate shows a
 * progress dialog and posts sub_Async_Loading. Its doInBackground step calls elnedor_recker, which
 * POSTs the letter-coded phone number and coordinates to the server. It then fills the seven
 * parallel items arrays and sub_recker_list_max from the reply. onPostExecute either closes the
 * dialog when the count is zero, or starts image_all_down_2, whose thread caches one picture per
 * phone number and then runs sub_run and HideProgressDialog on the UI thread. The items arrays
 * must be filled before the image download or sub_run reads them, and that order is kept by this
 * call chain.
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Activity_racker_list extends AppCompatActivity {
    /**
     * Helper instance used for string comparison, the saved key/value store, server reads and file
     * download throughout this activity.
     */
    ham_su ham_su_2 = new ham_su();

    ListView my_list;
    AlertDialog.Builder dialogBuilder;
    AlertDialog My_Dialog;
    TextView textView_info;
    /**
     * Not read anywhere in this activity; the language check in ShowProgressDialog uses
     * service_main.english_change instead.
     */
    int english_change = 0;
    /**
     * Number of entries in the last server reply; set by elnedor_recker, read by onPostExecute to
     * choose the next step and by elnedor_image_all_down_2 as its loop bound.
     */
    int sub_recker_list_max = 0;

    /**
     * Seven parallel arrays, one slot per driver, indexed by list position. They start with 10
     * null slots and are replaced by elnedor_recker with arrays of exactly sub_recker_list_max
     * slots. Going by its log tags they hold title, name, memo, phone number, distance, ad and the
     * letter-coded call number, in that order.
     */
    String[] items1= new String[10];
    String[] items2= new String[10];
    String[] items3= new String[10];
    String[] items4= new String[10];
    String[] items5= new String[10];
    String[] items6= new String[10];
    String[] items7= new String[10];
    /**
     * Scratch strings shared by the dialog click handlers; str keeps the decoded number of the
     * last tapped entry so the dial button can read it.
     */
    String my_number = "";
    String Str_buf = "";
    String Str_buf_1 = "";
    String str = "";

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_racker_list_view);
        // Everything after the layout is set is guarded so a failure is written to the catch_error
        // log instead of closing the activity.
        try {
            //화면을 세로로 고정한다.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //화면이 꺼지지 않게 하는것.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // permitAll is applied after the detect calls, so the built policy detects nothing.
            // Disk or network access made on the main thread therefore passes without a StrictMode
            // penalty.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork().detectDiskReads().penaltyLog().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            //연결 유지(keep-alive)를 사용하지 않는다.
            System.setProperty("http.keepAlive", "false");

            // The dialog is shown before the search is posted, so it is already open (and not
            // cancelable) while the search runs. HideProgressDialog is the only thing that closes
            // it.
            ShowProgressDialog();//progress 시작
            //잠시 기다렸다가 검색을 비동기로 실행한다.
            handler_ShowProgressDialog();

            textView_info = (TextView) findViewById(R.id.textView_info);

            //추가 버튼을 표시하고 클릭하면 다이알로그가 나오게 한다.
            if(ham_su_2.str_check(service_main.recker_check,"PLAY") == 1){
                // The add button is shown only when service_main.recker_check passes str_check
                // against "PLAY" with a result of 1; otherwise it stays hidden and the manager
                // menu cannot be opened from here.
                FloatingActionButton my_fab = (FloatingActionButton) findViewById(R.id.add);
                my_fab.setVisibility(View.VISIBLE);
                my_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu_recker_manager_page();
                    }
                });
            }
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_racker_list()_onCreate(),Exception e="+e);
        }
    }



    //비동기 처리 알고리즘 입니다.
    void handler_ShowProgressDialog() {
        //정해진 시간만큼 기다렸다가 함수를 실행
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper, even with a 1 ms delay, defers the search until onCreate has
        // returned. The progress dialog can therefore be shown before the work starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from starting the task is swallowed here. sub_Async_Loading
                    // already logs its own failures.
                    sub_Async_Loading();
                } catch (Exception e) {}
            }
        }, 1);
    }

    /**
     * Builds the progress dialog from my_progress_dialog and keeps it in My_Dialog so
     * HideProgressDialog can dismiss the same instance later.
     */
    public void ShowProgressDialog(){
        try{
            dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.my_progress_dialog, null);

            TextView textView = dialogView.findViewById(R.id.ProgressBar_textView);
            // The global english_change flag equal to 1 selects the English text; any other value
            // gives the Korean search message.
            if(service_main.english_change == 1){
                textView.setText("Loding...");
            }else{
                textView.setText("가장가까운 렉카기사님\n검색중...");
            }

            dialogBuilder.setView(dialogView);
            // Non-cancelable, so Back does not close it; the dialog stays until HideProgressDialog
            // runs.
            dialogBuilder.setCancelable(false);

            My_Dialog = dialogBuilder.create();
            My_Dialog.show();
        }catch (Exception e){
            my_log.file(getApplicationContext(), "catch_error", "Activity_racker_list(),ShowProgressDialog(),Exception e="+e);
        }
    }


    /**
     * Dismissal is posted to the main looper 10 ms later, so this can be called from onPostExecute
     * or a runOnUiThread block without touching the dialog mid-callback.
     */
    public void HideProgressDialog() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // My_Dialog stays null if ShowProgressDialog failed before create(), so
                        // the null check avoids a crash in that case.
                        if (My_Dialog != null) {
                            My_Dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 10);
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_racker_list(),HideProgressDialog(),Exception e="+e);
        }
    }


    //렉카 관리자 메뉴를 생성합니다.

    private void menu_recker_manager_page() {
        try {

            // A bold, centered gray title view is used as the custom title instead of plain
            // setTitle text.
            TextView title1 = new TextView(this);
            title1.setText("렉카기사님 전용메뉴 이동");
            title1.setTypeface(null, Typeface.BOLD);
            title1.setBackgroundColor(Color.LTGRAY);
            title1.setHeight(100);
            title1.setGravity(Gravity.CENTER);
            title1.setTextColor(Color.BLACK);
            title1.setTextSize(20);

            //여기서는 다이얼로그 객체를 생성합니다.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCustomTitle(title1);
            dialog.setCancelable(true);
            dialog.setMessage("렉카기사님 관리자 페이지로 이동합니다.");


            dialog.setPositiveButton("이동",new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {
                    // The number is read from service_main when the button is pressed, not when
                    // the dialog is built; null becomes an empty string so the length check below
                    // is safe.
                    my_number = service_main.my_number;
                    if(my_number == null){ my_number = "";}

                    //전화번호 뒤 8자리를 문자로 바꿔 key 로 사용한다.
                    if(my_number.length() > 8){
                        // Only numbers longer than 8 characters produce a key; shorter or empty
                        // numbers make the button do nothing. The last 8 digits are kept and each
                        // digit is swapped for a letter, so a number ending in 12345678 gives the
                        // key BCDEFGHI.
                        Str_buf_1 = my_number.substring(my_number.length()-8, my_number.length());
                        Str_buf = Str_buf_1.replaceAll("0","A");
                        Str_buf = Str_buf.replaceAll("1","B");
                        Str_buf = Str_buf.replaceAll("2","C");
                        Str_buf = Str_buf.replaceAll("3","D");
                        Str_buf = Str_buf.replaceAll("4","E");
                        Str_buf = Str_buf.replaceAll("5","F");
                        Str_buf = Str_buf.replaceAll("6","G");
                        Str_buf = Str_buf.replaceAll("7","H");
                        Str_buf = Str_buf.replaceAll("8","I");
                        Str_buf = Str_buf.replaceAll("9","J");
                        // The key is appended as a query parameter and the address is handed to
                        // ACTION_VIEW, so whatever app handles web addresses opens the page
                        // outside this activity.
                        String url = "http://wrecker-login.example/login_recker/login_recker.php?key="+Str_buf;
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }


                }

            });
            // Empty handler: the Close button only dismisses the dialog.
            dialog.setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                @Override

                public void onClick(DialogInterface dialog, int which) {



                }

            });





            dialog.show();






        }catch(Exception e) {

            my_log.file(getApplicationContext(), "catch_error", "MainActivity-20,Exception e="+e);

        }
    }

    //검색된 렉카기사님 목록을 화면에 표시합니다.
    void sub_run() {
        // Builds the list from the seven items arrays. It must run only after elnedor_recker has
        // filled them, which image_all_down_2 ensures by calling it on the UI thread after the
        // downloads.
        try {
            my_log.d("sub_run", "sub_run-1");
            // The adapter receives the array references as they are now; a later elnedor_recker
            // call replaces the arrays rather than filling them, so this adapter would keep
            // showing the old ones.
            CustomListAdapter adapter = new CustomListAdapter(this,
                    items1, items2,items3,items4,items5,items6,items7);
            my_list = (ListView)findViewById(R.id.photo_list);
            my_list.setAdapter(adapter);

            my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        my_log.d("sub_run", "sub_run-a");
                        // Reverses the digit-to-letter coding of the call number, e.g. BCDEFGHI
                        // becomes 12345678. A null slot throws here and is caught below, so no
                        // dialog appears for that entry.
                        str = items7[position];
                        str = str.replaceAll("A", "0");
                        str = str.replaceAll("B", "1");
                        str = str.replaceAll("C", "2");
                        str = str.replaceAll("D", "3");
                        str = str.replaceAll("E", "4");
                        str = str.replaceAll("F", "5");
                        str = str.replaceAll("G", "6");
                        str = str.replaceAll("H", "7");
                        str = str.replaceAll("I", "8");
                        str = str.replaceAll("J", "9");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_racker_list.this);
                        dialog.setTitle("렉카 기사님 연결");
                        // The message shows the third field of the tapped entry (the memo, per
                        // elnedor_recker's log tags).
                        dialog.setMessage(items3[position]);
                        dialog.setIcon(R.drawable.icon_45)
                                .setCancelable(true)

                                .setNeutralButton("전화걸기",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id)
                                            {

                                                try {
                                                    // ACTION_DIAL opens the dialer with the number
                                                    // filled in but does not place the call. The number
                                                    // comes from the shared str field set when the entry
                                                    // was tapped.
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }catch(Exception e) {
                                                    my_log.file(getApplicationContext(), "catch_error", "sub_run()-3,Exception e=" + e);
                                                }
                                            }
                                        }).setNegativeButton("닫기",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                    }
                                });

                        AlertDialog alertdi = dialog.create();
                        alertdi.show();

                        //닫기 버튼 색상 바꾸기
                        Button negative = alertdi.getButton(AlertDialog.BUTTON_NEGATIVE);
                        // Button colors are set after show(), because AlertDialog only creates its
                        // button views once the dialog is shown.
                        negative.setTextColor(Color.BLACK);
                        negative.setTypeface(null, Typeface.BOLD);

                        //확인 버튼 색상 바꾸기
                        Button positive = alertdi.getButton(AlertDialog.BUTTON_POSITIVE);
                        // Blue is applied to the positive button even though this dialog sets only
                        // neutral and negative buttons.
                        positive.setTextColor(Color.BLUE);
                        positive.setTypeface(null, Typeface.BOLD);

                        //전화걸기 버튼 색상 바꾸기
                        Button neutral = alertdi.getButton(AlertDialog.BUTTON_NEUTRAL);
                        neutral.setTextColor(Color.RED);
                        neutral.setTypeface(null, Typeface.BOLD);

                        my_log.d("sub_run", "sub_run-3");

                        my_log.d("sub_run", "sub_run-4");
                    } catch (Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "sub_run()-3,Exception e=" + e);
                    }
                }
            });

            //텍스트 info 표시하기
            textView_info = (TextView) findViewById(R.id.textView_info);
            // The info text is loaded through ham_su_2 using the static server URL and the
            // "recker_info" key. This happens on the UI thread once the list is set.
            textView_info.setText(ham_su_2.elnedor_ch_info_read(getApplicationContext(),service_main.server_url_static,"recker_info"));
        } catch (Exception e) {

            my_log.file(getApplicationContext(), "catch_error", "sub_run(),Exception e="+e);
        }
    }

    //비동기 처리 알고리즘 입니다. (여기서는 검색 명령)
    void sub_Async_Loading() {
        try{
            // Runs the search through My_AsyncTask's hooks. doInBackground fills the shared arrays
            // and count, and onPostExecute decides from that count whether pictures must be
            // fetched.
            new My_AsyncTask<String, String>() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String s) {
                    //백그라운드에서 작업을 진행
                    try {
                        my_log.d("AsyncTask","elnedor_ch_info_read()-1");
                        // Coordinates are passed as Double.toString text, e.g. 37.5 becomes
                        // "37.5", and are letter-coded inside elnedor_recker.
                        elnedor_recker(service_main.server_url  ,service_main.my_number ,
                                Double.toString(service_main.get_gps_point_1_x) ,
                                Double.toString(service_main.get_gps_point_1_y));
                        my_log.d("AsyncTask","Loading()-2");
                    } catch (Exception e) {
                        // A failure here, such as a null phone number in elnedor_recker, leaves
                        // sub_recker_list_max at its previous value, which is 0 on the first run.
                        // The dialog is then simply hidden.
                        my_log.file(getApplicationContext(), "catch_error","Activity_racker_list(),sub_Async_Loading()-1,Exception e="+e);
                    }
                    // The return value is not used; onPostExecute works only from the shared
                    // fields.
                    return "";

                }

                @Override
                protected void onPostExecute(String s) {
                    //작업이 끝난후 실행되는 코드
                    try{
                        my_log.d("AsyncTask","elnedor_ch_info_read()-3");
                        // With no results the list is never built and sub_run is not called, so
                        // only the dialog closes. With results, sub_run and the dialog close
                        // happen later from image_all_down_2.
                        if(sub_recker_list_max > 0) {
                            image_all_down_2();
                        }else{
                            HideProgressDialog();
                        }
                    }catch(Exception e) {
                        my_log.file(getApplicationContext(), "catch_error", "Activity_racker_list(),sub_Async_Loading()-3,Exception e="+e);
                    }
                }
            }.execute("");
        } catch (Exception e) {
            my_log.file(getApplicationContext(), "catch_error", "Activity_racker_list(),sub_Async_Loading()-end,Exception e="+e);
        }
    }

    //목록의 전화번호마다 서버의 이미지를 내려받는다. 오류가 나면 최대 5회까지 다시 시도한다.
    public void elnedor_image_all_down_2(final String server_url,final String server_num,String my_ch){
        // Makes at most five passes over the whole list. A pass that finishes without an exception
        // ends the loop. A pass that throws waits 500 ms and restarts from the first entry.
        // Entries already downloaded are then skipped or re-checked by their saved time.
        int work_num = 0;
        String error_flag = "";
        String image_time = "";
        for (int cnt = 0; cnt < 5; cnt++) {
            error_flag = "";
            try {
                try {
                    // The bound is sub_recker_list_max, which matches items4's length after
                    // elnedor_recker, so the index stays in range.
                    for(int i=0;i< sub_recker_list_max;i++){
                        String phone_key = items4[i];
                        if (phone_key == null) {
                            phone_key = "";
                        }
                        // Uses the same last-8-digit key as elnedor_recker, so the file name and
                        // server lookup stay aligned with the coded number sent there.
                        if (phone_key.length() > 8) {
                            phone_key = phone_key.substring(phone_key.length() - 8, phone_key.length());
                        }

                        // Entries with a null or empty phone number are skipped and get no
                        // picture.
                        if (phone_key.length() > 0) {

                            //그림파일 이름을 위한 난수 만들기 ===================================
                            String file_name = phone_key.replaceAll("0", "A");
                            file_name = file_name.replaceAll("1", "B");
                            file_name = file_name.replaceAll("2", "C");
                            file_name = file_name.replaceAll("3", "D");
                            file_name = file_name.replaceAll("4", "E");
                            file_name = file_name.replaceAll("5", "F");
                            file_name = file_name.replaceAll("6", "G");
                            file_name = file_name.replaceAll("7", "H");
                            file_name = file_name.replaceAll("8", "I");
                            file_name = file_name.replaceAll("9", "J");

                            // The file name is the letter-coded key stored in the app's external
                            // files directory, e.g. key 12345678 is saved as BCDEFGHI.
                            File read_file = new File(getApplicationContext().getExternalFilesDir(null).toString() + "/" + file_name);
                            // No local file: fetch the server's time value for this key and
                            // download only if the server returns a non-empty one.
                            if (!read_file.exists()) {
                                //서버로부터 이미지 시간값 구하기 ===================================
                                image_time = ham_su_2.elnedor_my_image_time_read(getApplicationContext(), server_url, phone_key);
                                if(image_time == null){ image_time = "";}
                                if(image_time.length() > 0)//값이 없다면 그림 다운로드 절차를 밟지 않는다.
                                {
                                    // Mode "1" marks a first download. The time is saved under
                                    // file name plus "image" only when the call returns 1 and the
                                    // file now exists, so a failed download leaves no saved time
                                    // and is retried next time.
                                    work_num = ham_su_2.HttpFileDownload(getApplicationContext(), server_url, phone_key, file_name, "1");//파일다운
                                    read_file = new File(getApplicationContext().getExternalFilesDir(null).toString() + "/" + file_name);
                                    if (read_file.exists()) {
                                        if (work_num == 1) {
                                            ham_su_2.init_write(getApplicationContext(), file_name + "image", image_time);
                                        }
                                    }
                                }
                            }
                            else{
                                //파일이 존재하면 저장된 시간값과 서버의 시간값을 비교한다.
                                String before_image_time = ham_su_2.init_read(getApplicationContext(), file_name + "image", "");
                                // Stored time defaults to an empty string when nothing was saved
                                // under file name plus "image".
                                if (before_image_time == null) {  before_image_time = "";  }
                                image_time = ham_su_2.elnedor_my_image_time_read(getApplicationContext(), server_url, phone_key);
                                if(image_time == null){image_time = "";}
                                // Re-downloads only when str_check returns 0 for the stored and
                                // server times and the server time is non-empty. The code treats a
                                // result of 1 as a match, as with the "error" flag below.
                                if (ham_su.str_check(before_image_time,image_time) == 0) {
                                    if(image_time.length() > 0)//값이 없다면 그림 다운로드 절차를 밟지 않는다.
                                    {
                                        // Mode "2" marks a replacement download of an existing
                                        // file. The new time is saved only after a reported
                                        // success and an existing file.
                                        work_num = ham_su_2.HttpFileDownload(getApplicationContext(), server_url, phone_key, file_name, "2");//파일다운
                                        read_file = new File(getApplicationContext().getExternalFilesDir(null).toString() + "/" + file_name);
                                        if (read_file.exists()) {
                                            if (work_num == 1) {
                                                if(image_time.length() > 0) {
                                                    ham_su_2.init_write(getApplicationContext(), file_name + "image", image_time);
                                                }
                                            }
                                        }
                                    }
                                }//if end
                            }//if end

                        }//if end
                    }//for end
                } catch (Exception e) {
                    my_log.file(getApplicationContext(), "catch_error", "elnedor_image_all_down_2-3,Exception e=" + e);
                    // Any exception in the pass marks it as failed, so the outer loop waits and
                    // retries instead of stopping.
                    error_flag = "error";
                }
                // my_delay busy-waits on this worker thread for 500 ms before the next pass; a
                // clean pass breaks out of the retry loop.
                if(ham_su.str_check(error_flag,"error") == 1){ my_delay(getApplicationContext(),500);}else{ break;}
            } catch (Exception e) {
                my_log.file(getApplicationContext(), "catch_error", "elnedor_image_all_down_2-4,Exception e=" + e);
                // An exception at this level, for example from the delay itself, ends all retries.
                break;
            }
        }
    }

    //백그라운드에서 이미지를 내려받은 뒤 목록을 표시한다.
    private void image_all_down_2(){
        try{
            // The downloads run on a plain thread, and the list is built only after they finish.
            // That way each row's picture file can already exist when sub_run creates the adapter.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // server_url_link is used when it is longer than 5 characters and does not
                        // match "error". A shorter value that does not match "error" falls back to
                        // server_url_latch. When it matches "error", no pictures are fetched, but
                        // the list is still shown below.
                        if(service_main.server_url_link.length() > 5 &&  ham_su_2.str_check(service_main.server_url_link,"error") == 0) {
                            my_log.d("image_all_down","image_all_down()-22");
                            elnedor_image_all_down_2(service_main.server_url_link,"2",service_main.my_ch);
                        }else if(ham_su_2.str_check(service_main.server_url_link,"error") == 0) {
                            my_log.d("image_all_down","image_all_down()-00");
                            elnedor_image_all_down_2(service_main.server_url_latch, "0", service_main.my_ch);
                        }

                        // The UI work is posted back to the main thread because this block runs on
                        // the worker thread. It runs whether or not the downloads succeeded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    sub_run();
                                    HideProgressDialog();
                                }catch (Exception e){
                                    my_log.file(getApplicationContext(), "catch_error", "image_all_down()-3,Exception e="+e);
                                }
                            }
                        });
                    }catch (Exception e){
                        my_log.file(getApplicationContext(), "catch_error", "image_all_down()-1,Exception e="+e);
                    }
                }
            });
            thread.start();
        }catch(Exception e){
            my_log.file(getApplicationContext(), "catch_error", "image_all_down()-2,Exception e="+e);
        }
    }

    //전화번호와 위치를 서버로 보내 주변의 렉카기사님 목록을 받아온다.
    public void elnedor_recker(final String url,final String my_num
            ,final String str_x ,final String str_y ) {

        // Sends the phone key and position to the server and parses the reply into the shared
        // arrays. Only URL, timeout and I/O exceptions are caught here; others, such as a null
        // argument or a non-numeric count, go up to the caller's catch.
        HttpURLConnection con = null;
        try {
            String myAddress = url+"/elnedor/lte_recker_list_v2.php"; // 전송할 주소
            String my_num_code = my_num;
            // Keeps only the last 8 characters; shorter numbers are coded whole.
            if(my_num_code.length() > 8){
                my_num_code = my_num_code.substring(my_num_code.length()-8,my_num_code.length());
            }

            // Each digit is replaced by a letter, A for 0 through J for 9, e.g. ending 12345678
            // becomes BCDEFGHI; other characters pass through unchanged.
            my_num_code = my_num_code.replaceAll("0","A");
            my_num_code = my_num_code.replaceAll("1","B");
            my_num_code = my_num_code.replaceAll("2","C");
            my_num_code = my_num_code.replaceAll("3","D");
            my_num_code = my_num_code.replaceAll("4","E");
            my_num_code = my_num_code.replaceAll("5","F");
            my_num_code = my_num_code.replaceAll("6","G");
            my_num_code = my_num_code.replaceAll("7","H");
            my_num_code = my_num_code.replaceAll("8","I");
            my_num_code = my_num_code.replaceAll("9","J");

            //위도 경도도 알파값으로 변경한다.
            String str_x_code = str_x;
            // The same digit coding is applied to the coordinate text; the decimal point and any
            // minus sign stay as they are, so 37.5 is sent as DH.F.
            str_x_code = str_x_code.replaceAll("0","A");
            str_x_code = str_x_code.replaceAll("1","B");
            str_x_code = str_x_code.replaceAll("2","C");
            str_x_code = str_x_code.replaceAll("3","D");
            str_x_code = str_x_code.replaceAll("4","E");
            str_x_code = str_x_code.replaceAll("5","F");
            str_x_code = str_x_code.replaceAll("6","G");
            str_x_code = str_x_code.replaceAll("7","H");
            str_x_code = str_x_code.replaceAll("8","I");
            str_x_code = str_x_code.replaceAll("9","J");

            String str_y_code = str_y;
            str_y_code = str_y_code.replaceAll("0","A");
            str_y_code = str_y_code.replaceAll("1","B");
            str_y_code = str_y_code.replaceAll("2","C");
            str_y_code = str_y_code.replaceAll("3","D");
            str_y_code = str_y_code.replaceAll("4","E");
            str_y_code = str_y_code.replaceAll("5","F");
            str_y_code = str_y_code.replaceAll("6","G");
            str_y_code = str_y_code.replaceAll("7","H");
            str_y_code = str_y_code.replaceAll("8","I");
            str_y_code = str_y_code.replaceAll("9","J");

            URL myurl = new URL(myAddress);
            con = (HttpURLConnection) myurl.openConnection();

            //위도 경도 정보를 포함한다.
            String param =  "my_number" +"=" + my_num_code+"&"+
                    "x"+"="+ str_x_code+"&"+
                    "y"+"="+ str_y_code;
            // The body is plain form text built from letters, dots and separators only, so it is
            // sent without URL encoding.
            con.setDefaultUseCaches(false);
            con.setDoInput(true);                         // 서버에서 읽기 모드 지정
            con.setDoOutput(true);                       // 서버로 쓰기 모드 지정
            con.setUseCaches(false);                     // 캐시사용 안함
            con.setDefaultUseCaches(false);             // 캐시 사용하지 않기
            // Connect and read each give up after 10 seconds, which raises SocketTimeoutException
            // and leaves the count at its earlier value.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");               // 전송 방식은 POST
            con.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            // Together with the process-wide http.keepAlive setting from onCreate, this closes the
            // socket after each search instead of reusing it.
            con.setRequestProperty("Connection", "close");

            // 서버에게 웹에서 <Form>으로 값이 넘어온 것과 동일한 방식으로 처리하라는 뜻
            StringBuffer buffer = new StringBuffer();
            buffer.append(param);//전송할 문자를 합친다.



            // Send the post data:
            OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream(),"EUC-KR");
            // Request and reply are both handled as EUC-KR so the Korean text in the reply decodes
            // correctly.
            PrintWriter writer = new PrintWriter(outStream);
            writer.write(buffer.toString());
            writer.flush();
            writer.close();
            outStream.close();

            // Get the response:
            //캐릭터 읽기
            InputStreamReader inputStreamReader = new InputStreamReader(con.getInputStream(),"EUC-KR");
            BufferedReader reader = new BufferedReader(inputStreamReader);

            //첫 줄은 목록 갯수이고, 이후 7줄씩 한 항목이다.
            sub_recker_list_max = 0;
            // A missing first line counts as 0. An empty first line makes the next line the count,
            // and if that line is also missing the count stays 0.
            String mLine = reader.readLine();
            if(mLine == null){mLine = "0";}
            if(mLine.length() == 0){  mLine = reader.readLine();}//빈 줄이면 다음 줄을 읽는다.
            // Integer.parseInt throws NumberFormatException on a non-numeric line, and none of
            // this method's catch clauses handle it.
            if(mLine != null){sub_recker_list_max = Integer.parseInt(mLine);}

            // Arrays are sized to the announced count, so a count of 0 gives empty arrays. A reply
            // with more complete groups than announced would index past them and throw.
            items1= new String[sub_recker_list_max];
            items2= new String[sub_recker_list_max];
            items3= new String[sub_recker_list_max];
            items4= new String[sub_recker_list_max];
            items5= new String[sub_recker_list_max];
            items6= new String[sub_recker_list_max];
            items7= new String[sub_recker_list_max];
            // counter runs 1 to 7 over the fields of one entry, and j is the entry index.
            int counter = 1;
            int j=0;
            while ((mLine = reader.readLine()) != null) { //Read Line
                if(mLine == null){mLine = "";}
                switch (counter) {
                    case 1: //1
                        items1[j] = mLine;
                        my_log.d("elnedor_recker","==============티이틀=========="+mLine);
                        break;
                    case 2://2
                        items2[j] = mLine;
                        my_log.d("elnedor_recker","==============이름=========="+mLine);
                        break;
                    case 3:
                        items3[j] = mLine;
                        my_log.d("elnedor_recker","==============메모=========="+mLine);
                        break;
                    case 4:
                        items4[j] = mLine;
                        my_log.d("elnedor_recker","==============전화번호=========="+mLine);
                        break;
                    case 5:
                        items5[j] = mLine;
                        my_log.d("elnedor_recker","==============거리=========="+mLine);
                        break;
                    case 6:
                        items6[j] = mLine;
                        my_log.d("elnedor_recker","==============광고=========="+mLine);
                        break;
                    case 7:
                        items7[j] = mLine;
                        my_log.d("elnedor_recker","==============통화연결 전화번호=========="+mLine);
                        // Setting counter to 0 here lets the counter++ below bring it back to 1
                        // for the next group, after j moves to the next entry.
                        counter = 0;
                        j++;
                }
                counter++;
            }
            reader.close();
            inputStreamReader.close();

        } catch (MalformedURLException e) {
            my_log.file(getApplicationContext(), "catch_error", "elnedor_recker-2,Exception e="+e);
        } catch (SocketTimeoutException e) {
            my_log.file(getApplicationContext(), "catch_error", "elnedor_recker-1,Exception e="+e);
        } catch (IOException e) {
            my_log.file(getApplicationContext(), "catch_error", "elnedor_recker-3,Exception e="+e);
        } finally {
            // The connection is released whether the request succeeded or failed.
            if (con != null) {
                // 사용한 Connection 객체 해제.
                try {
                    con.disconnect();
                }catch(Exception e) {
                    my_log.file(getApplicationContext(), "catch_error", "elnedor_recker-4,Exception e="+e);
                }
            }
        }
    }


    /**
     * Blocks the calling thread by checking the clock in a loop until delay milliseconds have
     * passed; here it is only called from the download worker thread.
     */
    public static void my_delay(Context context, int delay){
        try {
            long prevTime = System.currentTimeMillis();
            long currentTime = 0;
            // currentTime starts at 0, so the first check is negative and always enters the loop;
            // the clock is then read on every iteration.
            while ((currentTime - prevTime) < delay) {
                currentTime = System.currentTimeMillis();
            }
        }catch (Exception e){
            my_log.file(context, "catch_error", "my_delay,Exception e="+e);
        }
    }
}
