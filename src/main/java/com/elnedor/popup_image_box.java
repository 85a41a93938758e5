/*
 * Shows a small photo named by the "image_name" extra, read from the app's external files
 * directory, and drops it from above the screen with a 2000 ms bouncing animation. The activity
 * closes when the animation ends, on any touch of the photo, on the headset-hook or volume keys,
 * or on an intent whose "close" extra passes str_check against "1". The "in_image_activity_check"
 * value is written as "1" in onCreate and back to "0" in onDestroy.
 */
package com.elnedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

public class popup_image_box extends Activity 
{
	ImageButton imageButton;
	private ham_su ham_su_2 	= new ham_su();
	/**
	 * Finishes the activity on any message delivered to this handler, whatever its content.
	 */
	Handler Handler_close = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			try
			{
				finish();//액티비티 종료  
				my_log.d("finish", "popup_image_box.java=====finish()====");
			}
			catch(Exception e)
			{
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀 제거
			setContentView(R.layout.popup_image);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			my_log.d("ani", "==============popup_image_box=");
			
			ham_su_2.init_write(getApplicationContext(), "in_image_activity_check", "1");
			Intent intent = getIntent();
			String image_name = intent.getStringExtra("image_name");//이미지 이름 가져옴 
			imageButton = (ImageButton) findViewById(R.id.imageButton_face);
			// A null extra makes the path end in "null". If no such file exists, the popup closes
			// below; if one does, length() throws and the catch closes it.
			File imageFile=new File(getExternalFilesDir(null).toString()+"/"+image_name);
			if (imageFile.exists()&&image_name.length()>0)	
			{
				Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),Uri.fromFile(imageFile));//이미지 가져옴
				// Only bitmaps under 400 pixels on both sides are shown: 399 by 300 is shown,
				// while 400 by 200 is hidden. The animation is started either way.
				if(imageBitmap!=null&&imageBitmap.getWidth()<400&&imageBitmap.getHeight()<400)
				{	
					imageButton.setImageBitmap(imageBitmap);//이미지 뷰에 설정 
				}
				else
				{
					imageButton.setVisibility(View.GONE);
				}
				animation_photo();
			} 
			else
			{
				imageButton.setVisibility(View.GONE);
				
				// A missing file or an empty name closes the popup at once without animating.
				finish();//액티비티 종료 
			}
		}
		catch(Exception e)
		{
			finish();//액티비티 종료
			my_log.d("catch_error", "popup_image_box(),finish()====33");
		}
	}//oncreate() end
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Written after super.onDestroy, this restores the value that onCreate set to "1".
		ham_su_2.init_write(getApplicationContext(), "in_image_activity_check", "0");
		my_log.d("in_image_activity_check", "=====onDestroy()====");
	}
	Animation.AnimationListener animationListener = new Animation.AnimationListener() 
	{
		public void onAnimationStart(Animation animation) 
		{}
		// Closing here ties the popup's life to the animation's 2000 ms duration.
		public void onAnimationEnd(Animation animation) 
		{
			try
			{
				finish();//액티비티 종료 
				my_log.d("finish", "=====finish()====38");
			}
			catch(Exception e)
			{
			}
		}
		public void onAnimationRepeat(Animation animation) 
		{}
	};
	private void animation_photo()
	{
		try
		{
			findViewById(R.id.imageButton_face).clearAnimation();
			// The drop runs from one and a half screen heights above the photo's laid-out position
			// to a fifth of the screen width below it; on a 1080 by 1920 display that is from
			// -2880 to 216 pixels.
			TranslateAnimation animation = new TranslateAnimation(0, 0,//X시작, X끝
					(getDisplayHeight()*(-1)-getDisplayHeight()/2), (getDisplayWidth()/5));//Y시작, Y끝
			animation.setStartOffset(0);
			animation.setDuration(2000);
			// fillAfter keeps the photo at its end position instead of letting it snap back.
			animation.setFillAfter(true);				
			animation.setInterpolator(new BounceInterpolator());
			ImageView image=(ImageView)findViewById(R.id.imageButton_face);
			
			animation.setAnimationListener(animationListener);
			image.startAnimation(animation);
			
			// Any touch event, not just a press, finishes the popup; returning false leaves the
			// event unconsumed.
			image.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event) 
				{
					finish();
					return false;
				}
			});
			
		}
		catch(Exception e){}
	}
	/**
	 * If reading the metrics fails, finish is requested and the height of the already created but
	 * unfilled DisplayMetrics is returned.
	 */
	private int getDisplayHeight() 
	{
		DisplayMetrics displaymetrics = null;
		try
		{
			 displaymetrics = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(displaymetrics); 
		}
		catch(Exception e)
		{
			finish();//액티비티 종료 
			my_log.d("finish", "=====finish()====36");
		}
		return displaymetrics.heightPixels;
	}

	private int getDisplayWidth()
	{
		DisplayMetrics displaymetrics = null;
		try
		{
			 displaymetrics = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(displaymetrics); 
		}
		catch(Exception e)
		{
			finish();//액티비티 종료 
			my_log.d("finish", "=====finish()====37");
		}
		return displaymetrics.widthPixels;
	}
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
			finish();//액티비티 종료 
			my_log.d("finish", "=====finish()====40");
		}
	}
	/**
	 * Every key is consumed by returning true, so the back key does nothing here; only the
	 * headset-hook, mute and volume keys close the popup.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) 
	{
		try
		{
			my_log.d("popup_image_box", "= keyCode="+keycode);
			if(keycode!=KeyEvent.KEYCODE_BACK)
			{		
				if(keycode==KeyEvent.KEYCODE_HEADSETHOOK||
						keycode==KeyEvent.KEYCODE_VOLUME_MUTE||
						keycode==KeyEvent.KEYCODE_VOLUME_UP||
						keycode==KeyEvent.KEYCODE_VOLUME_DOWN)
				{	
					finish();//액티비티 종료 
					my_log.d("finish", "=====finish()====41");
				}	
			}
		}
		catch (Exception e) 
		{}
		return true;
	}
}
