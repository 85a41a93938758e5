/*
 * Shows a list of nicknamed entries fetched from a server and opens MainActivity for the one the
 * user taps. onCreate shows a non-cancelable progress dialog and posts sub_Async_Loading. Its task
 * calls elnedor_nick_name_list_2, which POSTs the channel and parses the reply into items1, items2
 * and items3. Afterwards sub_run binds those arrays to the list and HideProgressDialog closes the
 * dialog. Row 0 is always a fixed call entry and later rows come from the reply, so the three
 * arrays share indexes. Server addresses, channel and language come from static fields of
 * service_main.
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class Activity_photo_list extends AppCompatActivity {
	ListView my_list;
	int sub_list_max;

	ham_su ham_su_2=new ham_su();
	int sub_recker_list_max=0;
	//------------------------------
	String[] items1;
	String[] items2;
	String[] items3;
	String Str_buf="";
	String Str_buf_1="";
	String str="";
	String[] items_nick_name;

	TelephonyManager tm=null;

	/**
	 * Until a reply is read the list holds only row 0; elnedor_nick_name_list_2 replaces items1 to
	 * items3 with arrays sized to the server response.
	 */
	public Activity_photo_list() {
		items1=new String[1];
		items2=new String[]{">> 상대방 호출"};
		items3=new String[1];
		items_nick_name=new String[10];
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list_view);
		try
		{
			//---------------------------------------------------------
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로 화면 고정.
			//---------------------------------------------------------
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 꺼짐 방지.
			//---------------------------------------------------------
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()   // or .detectAll() for all detectable problems
					.detectDiskReads()
					.penaltyLog()
					.permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
			// Turns off connection reuse for HttpURLConnection across the whole process, matching
			// the Connection: close header sent with each request.
			System.setProperty("http.keepAlive", "false");
			//--------------------------------------------------
			if (Integer.parseInt(ham_su_2.init_read(getApplicationContext(),"option_name_list_BackgroundColor","0"))==1) {
				LinearLayout linearLayout = findViewById(R.id.id_activity_photo_list_view);
				linearLayout.setBackgroundColor(Color.BLACK);
			}
			//--------------------------------------------------
			ShowProgressDialog();
			//--------------------------------------------------
			handler_ShowProgressDialog();

		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","Activity_photo_list()_onCreate(),Exception e="+e );
		}
	}
	AlertDialog.Builder dialogBuilder;
	AlertDialog My_Dialog;
	//------------------------------------------------
	void handler_ShowProgressDialog()
	{
		// Posting to the main looper defers sub_Async_Loading until onCreate has returned. Any
		// exception it throws is dropped without logging.
		Handler handle = new Handler(Looper.getMainLooper());
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					sub_Async_Loading();
				} catch (Exception e) {

				}
			}
		}, 1/*딜레이 타임*/);
	}
	//-------------------------------------------------------------------
	@SuppressLint({"InflateParams", "SetTextI18n"})
	public void ShowProgressDialog()
	{
		try {
			dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams") View mView = layoutInflaterAndroid.inflate(R.layout.my_progress_dialog, null);
			TextView ProgressBar_textView = mView.findViewById(R.id.ProgressBar_textView);
			if (service_main.english_change==1) {
				ProgressBar_textView.setText("Loding...");
			}
			else
			{
				ProgressBar_textView.setText("로딩중...");
			}
			dialogBuilder.setView(mView);
			// The dialog is non-cancelable, so back presses cannot close it, and if loading never
			// reaches onPostExecute it stays up.
			dialogBuilder.setCancelable(false);
			My_Dialog = dialogBuilder.create();
			My_Dialog.show();
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","ShowProgressDialog(),Exception e="+e );
		}
	}
	//--------------------------------------------------------
	public void HideProgressDialog()
	{
		try {
			// Dismissal is posted to the main looper 10 ms later, so it runs on the UI thread
			// whichever thread calls this. My_Dialog is null only if ShowProgressDialog failed
			// before create().
			Handler handle = new Handler(Looper.getMainLooper());
			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (My_Dialog != null) My_Dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 10/*딜레이 타임*/);
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","HideProgressDialog(),Exception e="+e );
		}
	}
	//------------------------------------------------------------
	void sub_run() {
		try {
				my_log.d("sub_run","sub_run-1");
				// The adapter is rebuilt from the current items1 to items3 on each call. The click
				// handler below reads the same arrays by position, so they must not be replaced
				// while the list is shown.
				CustomListAdapter_photo_list my_sub_list=new CustomListAdapter_photo_list(this, items1, items2, items3);
				my_list= findViewById(R.id.photo_list);
				//---------------------------
				my_list.setAdapter(my_sub_list);
				//---------------------------
				my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						try {
							my_log.d("sub_run","sub_run-a");
							// Row 0 is the fixed call entry and sends only the
							// Activity_photo_list_call flag to MainActivity.
							if (position==0) {
								Intent intent = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("Activity_photo_list_call", "1");
								startActivity(intent);
							}
							else
							{
								// Letters A to J in the stored code become digits 0 to 9, so
								// "BCDAEFGH" becomes "12304567", and other characters pass through
								// unchanged. A row whose code is null throws here; the catch logs
								// it and finish() is skipped, so the page stays open.
								String number=items1[position].replaceAll("A","0")
										.replaceAll("B","1")
										.replaceAll("C","2")
										.replaceAll("D","3")
										.replaceAll("E","4")
										.replaceAll("F","5")
										.replaceAll("G","6")
										.replaceAll("H","7")
										.replaceAll("I","8")
										.replaceAll("J","9");
								// A result is opened only if it is exactly 8 characters and both
								// service_main.server_url and my_ch are non-empty. Otherwise the
								// tap just closes this page.
								if(service_main.server_url.length()>0 && number.length()==8 && service_main.my_ch.length()>0) { //LTE 8자리 번호로 구성
									Intent intent = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("Activity_photo_list_dev", "1");
									intent.putExtra("Activity_photo_list_dev_number",number);
									intent.putExtra("Activity_photo_list_dev_nick_name",items2[position]);
									startActivity(intent);
								}
						}
						// Runs after each handled tap, whether or not MainActivity was started.
						finish();
						} catch (Exception e) {
							my_log.file(getApplicationContext(),"catch_error","sub_run()-3,Exception e="+e );
						}
					}
				});
				//---------------------------
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","sub_run(),Exception e="+e );
		}
	}
	//---------------------------------------------------------
	// 백그라운드에서 목록을 읽은 뒤 화면에 표시하는 함수
	void sub_Async_Loading(){
		try {
			//--------------------------------------------------------------------------------------------
			//---------------------------
			My_AsyncTask<String, String> asyncTask = new My_AsyncTask<String, String>() {
				// 작업 쓰레드 이전에 실행되는 부분
				@Override
				protected void onPreExecute() {
				}

				// background에서 작업
				@Override
				protected String doInBackground(String param) {
					try {
						// && binds tighter than ||. With dev_mode 1 both groups pass. Otherwise
						// my_ch must be non-empty, check_ea must parse above 0 and my_ch must
						// parse above 0. A non-numeric check_ea or my_ch throws and is logged, and
						// no fetch is made.
						if ((service_main.my_ch.length()>0 && Integer.parseInt(service_main.check_ea)>0 || service_main.dev_mode==1) && (service_main.dev_mode==1 || Integer.parseInt(service_main.my_ch)>0))
						{
							// A server_url_link longer than 5 characters is used with link mode
							// "2"; otherwise service_main.server_url is used with an empty link
							// mode. Either call happens only when
							// ham_su_2.str_check(server_url_link, "error") returns 0.
							if(service_main.server_url_link.length()>5 && ham_su_2.str_check(service_main.server_url_link,"error")==0)
							{
								elnedor_nick_name_list_2(service_main.server_url_link,"2",service_main.my_ch);
							}
							else if(ham_su_2.str_check(service_main.server_url_link,"error")==0)
							{
								elnedor_nick_name_list_2(service_main.server_url,"",service_main.my_ch);
							}
						}
					}
					catch (Exception e) {
						my_log.file(getApplicationContext(),"catch_error","sub_Async_Loading()-2,Exception e="+e );
					}
					// The returned string is ignored; onPostExecute reads the arrays that this
					// call fills.
					return "";
				}

				// background 작업이 끝난 뒤 실행되는 부분
				@Override
				protected void onPostExecute(String Str) {
					try {
						my_log.d("AsyncTask", "elnedor_ch_info_read()-3");
						// sub_run is always called, even when the fetch failed. In that case the
						// list shows only row 0.
						sub_run();
						HideProgressDialog();
					} catch (Exception e) {
						my_log.file(getApplicationContext(),"catch_error","sub_Async_Loading()-3,Exception e="+e );
					}
				}
			};
			asyncTask.execute("");
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","sub_Async_Loading()-end,Exception e="+e );
		}
	}
	//---------------------------------------------------------------------------------------------
	public void elnedor_nick_name_list_2(String server_url,String link_mode,String ch)
	{
		URL url;
		HttpURLConnection conn = null;
		try {
			// In dev mode, when ham_su_2.str_check(my_ch, "0") returns 1, the request uses
			// service_main.dev_ch in place of the channel passed in.
			if (ham_su_2.str_check(service_main.my_ch,"0")==1 && service_main.dev_mode==1){
				ch=service_main.dev_ch;
			}
			url = new URL(server_url + "/elnedor/lte_nick_name_list_v2.php");      //URL 설정
			conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			//----------------------------
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			//----------------------------
			conn.setConnectTimeout(10000);//서버접속시 연결시간이 10초가 지나면 fail로 간주한다.
			conn.setReadTimeout(10000);//서버접속시 입력자료를 읽어오는 시간이 10초가 지나면 fail로 간주한다.
			conn.setRequestMethod("POST");  // URL 요청에 대한 메소드 설정 : POST.
			conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Connection", "close");
			//--------------------------------------------------
			StringBuffer buffer = new StringBuffer();
			//--------------------------------------------------
			buffer.append("link").append("=").append(link_mode).append("&");
			buffer.append("ch").append("=").append(ch);
			//--------------------------------------------------
			OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream(), "EUC-KR");
			PrintWriter writer = new PrintWriter(outStream);
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
			outStream.close();
			//--------------------------
			// 응답을 EUC-KR 문자열로 받는다.
			InputStreamReader tmp = new InputStreamReader(conn.getInputStream(), "EUC-KR");
			BufferedReader reader = new BufferedReader(tmp);
			String str;
			//-------------------------------
			sub_list_max = 0;
			// 첫 줄은 목록 개수
			str = reader.readLine();
			if(str==null) str="0";
			// One empty leading line is skipped before the count is read, and a missing count
			// reads as 0.
			if (str.length()==0) str = reader.readLine();
			if(str==null) str="0";
			// A non-numeric count throws NumberFormatException, which none of the catches below
			// handle. It reaches the catch in doInBackground after finally disconnects, leaving
			// the arrays from before this call.
			int declared_max = Integer.parseInt((str.length()==0)?"0":str);
			// 나머지 줄은 목록 항목
			List<String> lines = new ArrayList<>();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				lines.add(line);
			}
			// The count is clamped between 0 and the number of lines actually received. A declared
			// 5 with 3 lines gives 3, a declared 2 with 4 lines gives 2, and -1 gives 0.
			sub_list_max = Math.max(0, Math.min(declared_max, lines.size()));
			// One extra slot holds row 0, and items1[0] and items3[0] stay null.
			items1=new String[sub_list_max+1];
			items2=new String[sub_list_max+1];
			items3=new String[sub_list_max+1];
			if (service_main.english_change==1) {
				items2[0]=">> User Call";
			}
			else
			{
				items2[0]=">> 상대방 호출";
			}
			//----------------------
			int i = 1;
			while (i <= sub_list_max) {
				str = lines.get(i - 1);
				//---------------------------
				if (str.length() > 0) {
					try
					{
						// Each row is code, nickname and a third field, separated by commas, and
						// extra fields are ignored. A row with fewer than three fields throws
						// midway, leaving items1, or items1 and items2, set and the rest null. An
						// empty line leaves all three null.
						String[] items=str.split(",");
						items1[i]=items[0];
						items2[i]=items[1];
						items3[i]=items[2];
					}
					catch (Exception e) {
					}
				}
				//-------------------
				i++;
			}
			//---------------------------------
			reader.close();
			tmp.close();
		} catch (MalformedURLException e) {
			my_log.file(getApplicationContext(),"catch_error","elnedor_nick_name_list-2,Exception e="+e );
		} catch (SocketTimeoutException e) {
			my_log.file(getApplicationContext(),"catch_error","elnedor_nick_name_list-1,Exception e="+e );
		} catch (IOException e) {
			my_log.file(getApplicationContext(),"catch_error","elnedor_nick_name_list-3,Exception e="+e );
		} finally {
			try {
				// Disconnecting in finally releases the connection on success and on any failure,
				// caught or not.
				if (conn != null) conn.disconnect();
			}
			catch (Exception e) {
				my_log.file(getApplicationContext(),"catch_error","elnedor_nick_name_list-4,Exception e="+e );
			}
		}
	}
}
