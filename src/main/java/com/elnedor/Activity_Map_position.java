/*
 * Shows one coordinate on a Google map with a titled marker. onCreate reads gps_x and gps_y from
 * the starting intent, in the latitude-then-longitude order LatLng takes, and asks the map
 * fragment for its map. onMapReady then centres the camera at zoom 8, pins the point through
 * google_map_view_pin and, two seconds later, animates in to zoom 14. english_change, set once in
 * onCreate, picks English or Korean for the title and marker text. Each step runs inside a try
 * that logs failures to the catch_error file instead of ending the activity.
 */
package com.elnedor;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Activity_Map_position extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Set only in onMapReady, so it stays null until the map is delivered; the pin and the delayed
	 * zoom check it for that reason.
	 */
	private GoogleMap mMap;
	ham_su ham_su_2=new ham_su();

	String color_black="#000000";
	String color_orange="#ffcc66";
	String color_yellow="#ffff00";
	String color_blue="#00ffff";
	String color_red="#C51111";
	String color_green="#00ff00";
	String color_white="#eeeeee";
	//-----------------------------------------
	String gps_x="37.527523";
	String gps_y="126.96568";
	//-----------------------------------------
	String send_number="";
	String recv_nick_name="";
	//-----------------------------------------
	String Str_get_gps_speed="0";
	String Str_gps_angle_rcv="0";
	String Str_gps_len="";
	//-----------------------------------------
	int sub_way_list_max=0;
	//-----------------------------------------
	int option=0;
	String[] items_name;
	String[] items_x;
	String[] items_y;
	String[] items_speed;
	String[] items_angle;
	String[] items_time;
	String[] items2;
	//-----------------------------------------
	int english_change=0;
	SupportMapFragment mapFragment=null;
	//-----------------------------------------
	public Activity_Map_position() {
		items_name=new String[10];
		items_x=new String[10];
		items_y=new String[10];
		items_speed=new String[10];
		items_angle=new String[10];
		items_time=new String[10];
		items2=new String[10];
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_position);
		try
		{
			// When ham_su_2.getSystemLanguage() returns 0, english_change becomes 1 and each text
			// shown here is English; any other result keeps Korean.
			if(ham_su_2.getSystemLanguage()==0) {
				english_change=1;
			}
			my_log.d("map_액티비티","map_액티비티= onCreate()");
			//---------------------------------------------------------
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 세로 화면 고정.
			//---------------------------------------------------------
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 꺼짐 방지.
			//---------------------------------------------------------
			mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.layout_activity_map_position);
			//---------------------------------------------------------
			mapFragment.getMapAsync(this);
			//---------------------------------------------------------
			if (english_change==1) {
				setTitle("location information");
			}
			else
			{
				setTitle("위치정보");
			}
			//---------------------------------------------------------
			gps_x=getIntent().getStringExtra("gps_x");
			gps_y=getIntent().getStringExtra("gps_y");
			//--------------------------------------------------------
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","Activity_Map_position_onCreate(),Exception e="+e );
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(mapFragment!=null)mapFragment.onLowMemory();
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","Activity_Map_position_onDestroy(),Exception e="+e );
		}
	}
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void onMapReady(@NonNull GoogleMap googleMap) {
		try
		{
			my_log.d("map_액티비티","map_액티비티= onMapReady()");
			//-------------------------------------------------------------------------------
			mMap=googleMap;
			//-------------------------------------------------------------------------------
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			//-------------------------------------------------------------------------------
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(gps_x),Double.valueOf(gps_y)), 8));
			//------------------------------------------------------------------------
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			//-------------------------------------------------------------------------------
			if (gps_x.length()>5 && gps_x.length()>5) {
				google_map_view_pin();
				//------------------------
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mMap != null) {
								mMap.stopAnimation();
								CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(gps_x), Double.valueOf(gps_y)), 14);
								// Flying from zoom 8 to 14 over 2000 ms means the close view
								// settles about four seconds after the map is ready. stopAnimation
								// first cancels any camera motion still running.
								mMap.animateCamera(update, 2000, null);
							}
						} catch (Exception e) {
							my_log.file(getApplicationContext(),"catch_error","Activity_Map_position_onMapReady()-1,Exception e="+e );
						}
					}
				}, 2000);
			}
			//-------------------------------------------------------------------------------
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","Activity_Map_position_onMapReady(),Exception e="+e );
		}
	}
	//------------------------------------------------------------------------------------------------------------
	void google_map_view_pin() {
		try {
			// The null test on mMap covers calls made before onMapReady, and both coordinate
			// strings need five or more characters.
			if (mMap != null && gps_x.length()>4 && gps_y.length()>4) {
				LatLng position = new LatLng(Double.valueOf(gps_x), Double.valueOf(gps_y));
				if (english_change == 1) {
					mMap.addMarker(new MarkerOptions().position(position).title("Position"));
				} else {
					mMap.addMarker(new MarkerOptions().position(position).title("위치"));
				}
				// newLatLng keeps the current zoom, so when called from onMapReady the view stays
				// at zoom 8 and is only recentred on the marker.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
			}
		} catch (Exception e) {
			my_log.file(getApplicationContext(),"catch_error","Activity_Map_position_google_map_view_pin(),Exception e="+e );
		}
	}
	//------------------------------------------------------------------------------------------------------------
	// 메뉴 항목이 선택되었을 때 실행되는 함수
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// 메뉴가 처음 만들어질 때 실행되는 함수
	@Override
	public boolean onCreateOptionsMenu(Menu mMenu) {
		// Returning true without inflating anything leaves the options menu with no items.
		return true;
	}
}
