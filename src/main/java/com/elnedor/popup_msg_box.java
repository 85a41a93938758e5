/*
 * Shows an alert dialog over the lock screen, turning the screen on and dismissing the keyguard,
 * with buttons chosen by the "mode" extra. Mode 1 offers OK, close and auto OK; mode 2 offers OK
 * and close; any other number gives no buttons. OK and auto OK copy the stored "my_ch_latch" value
 * into a key built from the server URL plus "my_ch", then open MainActivity with "popup" set to
 * "1"; auto OK first stores "auto_check" as "YES". Close and back only finish. The dialog is kept
 * in a field so onDestroy can dismiss it.
 */
package com.elnedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class popup_msg_box extends Activity
{
	private ham_su ham_su_2 	= new ham_su();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀 제거
			setContentView(R.layout.popup);
			Intent intent = getIntent();
			String mode = intent.getStringExtra("mode");//값을 가져옴 
			// A missing extra becomes empty, so mode_int stays 0 and the dialog gets no buttons.
			if(mode==null)
				mode="";
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			                    |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			                    |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("무전 호출");
			builder.setMessage("호출채널로 이동합니다.");
			
			String Button_OK,Button_CANCEL,Button_AUTO_OK;
			int english_change=0;
			// 언어 변환
			if(ham_su_2.getSystemLanguage()==0)
			{
				english_change=1;
			}
			if(english_change==1)
			{
				Button_OK="OK";
				Button_CANCEL="CLOSE";
				Button_AUTO_OK="AUTO OK";
			}
			else
			{	
				Button_OK="확인";
				Button_CANCEL="닫기";
				Button_AUTO_OK="자동확인";
			}
			int mode_int=0;
			if(mode.length()>0)
			{
				// A value that is not a whole number makes parseInt throw; the outer catch ignores
				// it, so no dialog is shown over the popup layout.
				mode_int=Integer.parseInt(mode);
			}
			if(mode_int==1)
			{
				builder.setPositiveButton(Button_OK,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// finish only schedules the close, so the reads and the startActivity call
						// below still run.
						finish();//액티비티 종료 
						my_log.d("finish", "=====finish()====28");
						String server_url_static=	ham_su_2.init_read(getApplicationContext(), "server_url_static", "");//메모리에서 값을 가져옴 
	    				String my_ch=ham_su_2.init_read(getApplicationContext(), "my_ch_latch", "0");//메모리에서 값을 가져옴 
	    				// server_url falls back to server_url_static, which itself defaults to
	    				// empty. With both unset, the target key is just "my_ch", and it receives
	    				// "0" when my_ch_latch is unset.
	    				String server_url=ham_su_2.init_read(getApplicationContext(), "server_url", server_url_static);//메모리에서 값을 가져옴
	    				ham_su_2.init_write(getApplicationContext(), server_url+"my_ch", my_ch);//메모리에 값을 저장함
	    				my_log.d("error_check", "=============6");
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
						// the application context rather than from an activity.
						Intent intent = new Intent(getApplicationContext(), MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("popup", "1");
						startActivity(intent);
					}
				});
				
				builder.setNeutralButton(Button_CANCEL,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();//액티비티 종료 
						my_log.d("finish", "=====finish()====29");
					}
				});
				{
					builder.setNegativeButton(Button_AUTO_OK,new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Apart from this write, the auto OK button does the same as OK.
							ham_su_2.init_write(getApplicationContext(), "auto_check", "YES");
							finish();//액티비티 종료 
							my_log.d("finish", "=====finish()====30");
							String server_url_static=	ham_su_2.init_read(getApplicationContext(), "server_url_static", "");//메모리에서 값을 가져옴 
		    				String my_ch=ham_su_2.init_read(getApplicationContext(), "my_ch_latch", "0");//메모리에서 값을 가져옴 
		    				String server_url=ham_su_2.init_read(getApplicationContext(), "server_url", server_url_static);//메모리에서 값을 가져옴
		    				ham_su_2.init_write(getApplicationContext(), server_url+"my_ch", my_ch);//메모리에 값을 저장함
		    				my_log.d("error_check", "=============7");
							Intent intent = new Intent(getApplicationContext(), MainActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
							intent.putExtra("popup", "1");
							startActivity(intent);
						}
					});
				}
			}
			
			if(mode_int==2)
			{
				builder.setPositiveButton(Button_OK,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();//액티비티 종료 
						my_log.d("finish", "=====finish()====31");
						String server_url_static=	ham_su_2.init_read(getApplicationContext(), "server_url_static", "");//메모리에서 값을 가져옴 
	    				String my_ch=ham_su_2.init_read(getApplicationContext(), "my_ch_latch", "0");//메모리에서 값을 가져옴 
	    				String server_url=ham_su_2.init_read(getApplicationContext(), "server_url", server_url_static);//메모리에서 값을 가져옴
	    				ham_su_2.init_write(getApplicationContext(), server_url+"my_ch", my_ch);//메모리에 값을 저장함
	    				my_log.d("error_check", "=============8");
						Intent intent = new Intent(getApplicationContext(), MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
						intent.putExtra("popup", "1");
						startActivity(intent);
					}
				});
				
				builder.setNeutralButton(Button_CANCEL,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						finish();//액티비티 종료 
						my_log.d("finish", "=====finish()====32");
					}
				});
			}
			if(Dialog_ch_create!=null)
			{
				Dialog_ch_create.dismiss();
			}
			// Back cancels the dialog; the activity closes with it, as the close button does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					finish();//액티비티 종료
				}
			});
			// Keeping the dialog in the field lets onDestroy dismiss it when the activity closes.
			Dialog_ch_create=builder.create();		
			Dialog_ch_create.show();
		}
		catch(Exception e)
		{}
	}
	@Override
	protected void onDestroy()
	{
		if(Dialog_ch_create!=null) Dialog_ch_create.dismiss(); //창이 남지 않게 닫는다
		super.onDestroy();
	}
	/**
	 * Stays null until onCreate reaches builder.create.
	 */
	AlertDialog Dialog_ch_create;
}
