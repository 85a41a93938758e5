/*
 * Shows a one-button emergency screen over the lock screen and closes it 2000 ms after creation.
 * Pressing the button plays the click sound, starts service_main with an "em_trans" extra, and
 * finishes. An intent whose "close" extra passes str_check against "1" closes the screen, either
 * at launch or through onNewIntent while it is showing. english_change is set when
 * getSystemLanguage returns 0, and it selects the English toast text.
 */
package com.elnedor;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

public class popup_em_stop extends Activity
{
	MediaPlayer mp;
	ImageButton imageButton;
	private ham_su ham_su_2 	= new ham_su();
	int english_change=0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// 2초 후 스스로 닫힌 뒤에 온 닫기 요청("close")은 팝업을 새로 띄우지 않는다.
			if(ham_su_2.str_check(getIntent().getStringExtra("close"), "1")==1){ finish(); return; }
			// requestWindowFeature must run before setContentView, so the title is removed first;
			// the reverse order throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀 제거
			setContentView(R.layout.popup_em_stop);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);	// 잠금 화면 위에 표시
			// 영어 변환
			if(ham_su_2.getSystemLanguage()==0)
			{
				english_change=1;
			}
			imageButton = (ImageButton) findViewById(R.id.popup_em_stop);
			// 이미지를 설정한다.
			imageButton.setImageResource(R.drawable.stop_1);
			// 이미지 크기를 맞춘다.
			imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageButton.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event) 
				{
					if (imageButton.getClass() == view.getClass()) 
					{
						// Acting on ACTION_DOWN fires on the first touch instead of the release,
						// and returning false below leaves the event unconsumed.
						if (event.getAction() == MotionEvent.ACTION_DOWN) 
						{
							// Any earlier player is reset and released first, so the mp field
							// holds at most one MediaPlayer.
							if(mp!=null)
							{
								mp.reset();
								mp.release();
								mp=null;
							}
							mp = MediaPlayer.create(getApplicationContext(), R.raw.click);
							mp.start();//나오는 소리
							Intent msg = new Intent( getApplicationContext(), service_main.class); 	
							msg.putExtra("em_trans","em_trans");
							startService(msg);
							finish();
							my_log.d("popup_em_stop", "=====popup_em_stop()====1");
						}
					}
					else
					{
						if(english_change==1)
						{
							Toast.makeText(getApplicationContext(), "Emergency radio is a function that allows the user to perform emergency radio transmissions when the other party is transmitting.", Toast.LENGTH_SHORT).show();	
						}
						else
						{
							Toast.makeText(getApplicationContext(), "긴급무전은 상대방이 송신중일때 사용자가 긴급무전할수 있는기능입니다.", Toast.LENGTH_LONG).show();	
						}
					}
					return false;
				}
			});
			//2초후 실행
			Handler mHandler = new Handler();
			// The timer runs whether or not the button is pressed, so the popup stays up for at
			// most about 2 seconds.
			mHandler.postDelayed( new Runnable() 
			{ 
				public void run() 
				{
					try
					{
						finish();//액티비티 종료 
					}
					catch(Exception e)
					{
						finish();//액티비티 종료 
						my_log.d("finish", "=====finish()====44");
					}
				} 
			}, 2000);//실행 시간
		}
		catch(Exception e)
		{
			finish();//액티비티 종료 
			my_log.d("finish", "=====finish()====33");
		}
	}
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Other extras leave the running popup open; only a "close" value accepted by str_check
	 * against "1" finishes it, and errors are only logged.
	 */
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		try
		{
			String close=intent.getStringExtra("close");// 받은 값 받아내기
			my_log.d("ani", "===========onNewIntent=1");
			if(ham_su_2.str_check(close, "1")==1)
			{
				my_log.d("ani", "===========onNewIntent=1");
				finish();//액티비티 종료 
				my_log.d("finish", "=====finish()====39");
			}
		}
		catch(Exception e)
		{
			my_log.d("finish", "=====finish()====40");
		}
	}

}
