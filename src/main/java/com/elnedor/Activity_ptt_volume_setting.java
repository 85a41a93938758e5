package com.elnedor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Settings screen for three seek-bar values (keys "user_ptt_volume_start", "user_ptt_volume_end",
 * "user_ptt_volume_em") and the "option_chk_user_ptt" checkbox; every change is written to storage
 * at once and then service_main is started with an extra naming what changed.
 */
public class Activity_ptt_volume_setting extends Activity {


	SeekBar SeekBar_start_vr;
	SeekBar SeekBar_end_vr;
	SeekBar SeekBar_em_vr;
	private ham_su ham_su_2 = new ham_su();
	LinearLayout Layout_vr;
	CheckBox CheckBox_user_ptt;

	String color_black="#000000";String color_orange="#ffcc66";String color_yellow="#ffff00";String color_blue="#00ffff";
	String color_blue_2="#0000ff";String color_red="#C51111";String color_green="#00ff00";String color_white="#eeeeee";
	int english_change = 0;
	int int_SeekBar_start_vr = 10;
	int int_SeekBar_end_vr = 10;
	int int_SeekBar_em_vr = 10;

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ptt_volume_setting);

		try {
			
			// english_change stays 0 unless getSystemLanguage() returns 0; only when it is 1 are
			// the toasts shown in English.
			if(ham_su.getSystemLanguage() == 0)
			{
				english_change=1;
			}

			my_log.d("map_액티비티","Activity_ptt_volume_setting()= onCreate()");
	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//화면 좌로 눕힘 막음
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//액티비티 화면 켜짐 유지

			SeekBar_start_vr = (SeekBar) findViewById(R.id.ptt_volume_start_SeekBar);
			// setProgress runs before setMax(10). A saved value above the current maximum can be
			// clamped by the seek bar before the maximum is raised to 10. The listener is not
			// attached yet, so this first setProgress does not write storage or start the service.
			int_SeekBar_start_vr = Integer.parseInt(ham_su.init_read(getApplicationContext(),"user_ptt_volume_start","5"));
			SeekBar_start_vr.setProgress(int_SeekBar_start_vr);
			SeekBar_start_vr.setMax(10);
			SeekBar_start_vr_Listener();

			SeekBar_end_vr = (SeekBar) findViewById(R.id.ptt_volume_end_SeekBar);
			int_SeekBar_end_vr = Integer.parseInt(ham_su.init_read(getApplicationContext(),"user_ptt_volume_end","5"));
			SeekBar_end_vr.setProgress(int_SeekBar_end_vr);
			SeekBar_end_vr.setMax(10);
			SeekBar_end_vr_Listener();

			SeekBar_em_vr = (SeekBar) findViewById(R.id.ptt_volume_em_SeekBar);
			// The "em" bar falls back to 10 when nothing is stored, while the start and end bars
			// fall back to 5.
			int_SeekBar_em_vr = Integer.parseInt(ham_su.init_read(getApplicationContext(),"user_ptt_volume_em","10"));
			SeekBar_em_vr.setProgress(int_SeekBar_em_vr);
			SeekBar_em_vr.setMax(10);
			SeekBar_em_vr_Listener();
			
			Layout_vr = (LinearLayout) findViewById(R.id.Layout_vr);
			CheckBox_user_ptt = (CheckBox) findViewById(R.id.option_chk_user_ptt);
				
			// Only a stored "1" counts as checked; any other number hides Layout_vr.
			int option_chk_user_ptt = Integer.parseInt(ham_su.init_read(getApplicationContext(),"option_chk_user_ptt","0"));
			if (option_chk_user_ptt==1)
		    {
				CheckBox_user_ptt.setChecked(true);//체크,1
				Layout_vr.setVisibility(View.VISIBLE);//보이기
		    }
			else
			{
				CheckBox_user_ptt.setChecked(false);//체크,0
				Layout_vr.setVisibility(View.GONE);//숨기기
			}
		
			// The listener is attached after setChecked, so restoring the saved state does not
			// write it back or start the service.
			CheckBox_user_ptt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btnView, boolean isChecked)
				{
					if (isChecked)
					{
						Layout_vr.setVisibility(View.VISIBLE);//보이기
						
						ham_su.init_write(getApplicationContext(),"option_chk_user_ptt","1");
					}
					else
					{
						Layout_vr.setVisibility(View.GONE);//숨기기
						
						ham_su.init_write(getApplicationContext(),"option_chk_user_ptt","0");
					}
					//서비스 환경 위해 실행함
					Intent service_main_send = new Intent(getApplicationContext(), service_main.class);//서비스로 액티비티 데이타 전달.
					// The extra's value is always "1"; it only names the setting that changed. The
					// service reads the new value from storage, so init_write must run before this
					// intent is sent.
					service_main_send.putExtra("user_ptt_checkbox", "1");
					// From API 26 a background app may not call startService, so
					// startForegroundService is used. The service then has to call startForeground
					// soon after it starts.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						startService(service_main_send);
					}
					//서비스 환경 위해 실행함
				}
			});
			
		}
		catch (Exception e)
		{
			my_log.file(getApplicationContext(),"catch_error","Activity_ptt_volume_setting(),Exception e="+e);
		}
	}

	/**
	 * Attaches the listener for the start bar. The range is kept at 1..10, and every change is
	 * stored and then announced to service_main.
	 */
	void SeekBar_start_vr_Listener()
	{
		try
		{
			SeekBar_start_vr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					try
					{
						// Progress 0 is pushed back to 1 (1 of 10, shown to the user as 10%). That
						// setProgress(1) calls this listener again with 1, so the value 1 is
						// stored and the service is started twice for one drag to zero.
						if (1 > progress)
						{
							SeekBar_start_vr.setProgress(1);
							if(english_change==1)
							Toast.makeText(getApplicationContext(),"10% or less cannot be set", Toast.LENGTH_SHORT).show();	
							else
							Toast.makeText(getApplicationContext(),"10%이하는 설정할수 없습니다.", Toast.LENGTH_SHORT).show();	
							int_SeekBar_start_vr = 1;
						}
						else
						{
							int_SeekBar_start_vr = progress;
						}
						
						// The write happens on every progress step, including programmatic ones,
						// not only when the touch ends.
						ham_su.init_write(getApplicationContext(),"user_ptt_volume_start",Integer.toString(int_SeekBar_start_vr));//데이타 저장
					
						//서비스 환경 위해 실행함
						Intent service_main_send = new Intent(getApplicationContext(), service_main.class);//서비스로 액티비티 데이타 전달.
						service_main_send.putExtra("user_ptt_volume_start", "1");
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
						{
							startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
						} 
						else 
						{
							startService(service_main_send);
						}
						//서비스 환경 위해 실행함
					}
					catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","SeekBar_start_vr_Listener()-1,Exception e="+e);}
				}
					
				public void onStartTrackingTouch(SeekBar seekBar){};
				public void onStopTrackingTouch(SeekBar seekBar){};
			});
		} 
		catch (Exception e) {my_log.file(getApplicationContext(), "catch_error", "SeekBar_start_vr_Listener()-end,Exception e=" + e);}
	}

	/**
	 * Same rules as the start bar: minimum 1, stored under "user_ptt_volume_end", then
	 * service_main is notified.
	 */
	void SeekBar_end_vr_Listener()
	{
		try
		{
			SeekBar_end_vr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					try
					{
						if (1 > progress)
						{
							SeekBar_end_vr.setProgress(1);
							if(english_change==1)
							Toast.makeText(getApplicationContext(),"10% or less cannot be set", Toast.LENGTH_SHORT).show();	
							else
							Toast.makeText(getApplicationContext(),"10%이하는 설정할수 없습니다.", Toast.LENGTH_SHORT).show();	
							int_SeekBar_end_vr = 1;
						}
						else
						{
							int_SeekBar_end_vr = progress;
						}
						
						ham_su.init_write(getApplicationContext(),"user_ptt_volume_end",Integer.toString(int_SeekBar_end_vr));//데이타 저장
					
						//서비스 환경 위해 실행함
						Intent service_main_send = new Intent(getApplicationContext(), service_main.class);//서비스로 액티비티 데이타 전달.
						service_main_send.putExtra("user_ptt_volume_end", "1");
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
						{
							startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
						} 
						else 
						{
							startService(service_main_send);
						}
						//서비스 환경 위해 실행함
					}
					catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","SeekBar_end_vr_Listener()-1,Exception e="+e);}
				}
					
				public void onStartTrackingTouch(SeekBar seekBar){};
				public void onStopTrackingTouch(SeekBar seekBar){};
			});
		} 
		catch (Exception e) {my_log.file(getApplicationContext(), "catch_error", "SeekBar_end_vr_Listener()-end,Exception e=" + e);}
	}

//-------------------------------------
	void SeekBar_em_vr_Listener()
	{
		try
		{
			SeekBar_em_vr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
			    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					try
					{
						if (1 > progress)
						{
							SeekBar_em_vr.setProgress(1);
							if(english_change==1)
							Toast.makeText(getApplicationContext(),"10% or less cannot be set", Toast.LENGTH_SHORT).show();	
							else
							Toast.makeText(getApplicationContext(),"10%이하는 설정할수 없습니다.", Toast.LENGTH_SHORT).show();	
							int_SeekBar_em_vr = 1;
						}
						else
						{
							int_SeekBar_em_vr = progress;
						}
						
						ham_su.init_write(getApplicationContext(),"user_ptt_volume_em",Integer.toString(int_SeekBar_em_vr));//데이타 저장
					
						//서비스 환경 위해 실행함
						Intent service_main_send = new Intent(getApplicationContext(), service_main.class);//서비스로 액티비티 데이타 전달.
						service_main_send.putExtra("user_ptt_volume_em", "1");
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
						{
							startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
						} 
						else 
						{
							startService(service_main_send);
						}
						//서비스 환경 위해 실행함
					}
					catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","SeekBar_em_vr_Listener()-1,Exception e="+e);}
				}
					
				public void onStartTrackingTouch(SeekBar seekBar){};
				public void onStopTrackingTouch(SeekBar seekBar){};
			});
		} 
		catch (Exception e) {my_log.file(getApplicationContext(), "catch_error", "SeekBar_em_vr_Listener()-end,Exception e=" + e);}
	}

	/**
	* 액티비티 종료시 실행되는 메서드
	*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * Click handler for the buttons. btn_save only closes the screen, because the bars already
	 * saved each change as it happened. The image buttons send a "_play" extra so service_main can
	 * act on the matching saved value.
	 */
	public void mOnClick(View v)
	{
		try
		{
			// The intent is built before the switch and reused by each button case; btn_save never
			// sends it.
			Intent service_main_send = new Intent(getApplicationContext(), service_main.class);
			switch(v.getId())
			{
				case R.id.btn_save:

					finish();break;

				case R.id.imageButton_start:
					service_main_send.putExtra("user_ptt_volume_start_play", "1");
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						startService(service_main_send);
					}				
					break;
					
				case R.id.imageButton_end:
					service_main_send.putExtra("user_ptt_volume_end_play", "1");
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						startService(service_main_send);
					}				
					break;
					
				case R.id.imageButton_em:
					service_main_send.putExtra("user_ptt_volume_em_play", "1");
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						startService(service_main_send);
					}				
					break;
					
			}
		}
		catch (Exception e) {my_log.file(getApplicationContext(),"catch_error","Activity_ptt_volume_setting_mOnClick(),Exception e="+e);}
	}
}
