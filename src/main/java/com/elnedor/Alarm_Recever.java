package com.elnedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Alarm receiver. It does nothing unless "Alarm_Recever_Run" is stored as 1. If service_main is
 * stopped, it restarts it with on_line; if it is running, it asks it to update with
 * "Alarm_Recever_time_update".
 */
public class Alarm_Recever extends BroadcastReceiver
{
	ham_su ham_su_2 = new ham_su();
	
	@Override public void onReceive(Context context, Intent intent)
	{
		try
		{
			my_log.d("Alarm_Recever","setAlarmTimer()=run");
				
			int Alarm_Recever_Run = Integer.parseInt(ham_su.init_read(context,"Alarm_Recever_Run","0"));
			if (Alarm_Recever_Run==1)
			{
				my_log.d("Alarm_Recever","Alarm_Recever_Run=1");
				if (ham_su_2.is_Service_Runn_check(context,"service_main") == false)
				{
                    my_log.d("Alarm_Recever","service_main.class==서비스 실행요청함===");
					my_log.file(context,"catch_error","Alarm_Recever(),(service_main.class)==서비스(실행)===(/service_main.java 종료상태)");

					Intent service_main_send = new Intent(context, service_main.class);//서비스로 데이타 전달.
					// on_line_alarm is sent together with on_line, so service_main can tell that
					// this start came from the alarm.
					service_main_send.putExtra("on_line", "1");//우선 on_line 실행
					service_main_send.putExtra("on_line_alarm", "1");
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						context.startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						context.startService(service_main_send);
					}
				}//if (is_Service_Runn_check(context,"service_main") == false){

				else
				{
					my_log.file(context,"catch_error","Alarm_Recever() (service_main.class)==서비스(update)===(service_main.java 실행중)(접속시간 service_main.java에 갱신요청함)");

					Intent service_main_send = new Intent(context, service_main.class);//서비스로 데이타 전달.
					service_main_send.putExtra("Alarm_Recever_time_update", "1");
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드
					{
						context.startForegroundService(service_main_send);//안드로이드 버전이 26버전 이상일때(오레오이상부터) 서비스 시작실행 코드. 안드로이드 서비스 우선원칙 대응코드 
					} 
					else 
					{
						context.startService(service_main_send);
					}
					my_log.d("Alarm_Recever","service_main.class==서비스 실행중===");
				}//else (service_main 실행중)
			}//if (Alarm_Recever_Run==1){
			else
			{
				my_log.d("Alarm_Recever","Alarm_Recever_Run=0");
			}

		}
		catch (Exception e)
		{
			my_log.file(context,"catch_error","Alarm_Recever(),Exception e="+e);
		}
	}
}
