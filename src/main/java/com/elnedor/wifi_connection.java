/*
 * Reacts to Wi-Fi network state broadcasts by telling service_main when the Wi-Fi link becomes
 * connected or disconnected. Nothing is done while a call is ringing or active, when Wi-Fi is off,
 * or unless run_package_name_check and run_service_name_check for "<package>.service_main" both
 * return true. On CONNECTED or DISCONNECTED, it starts service_main with a matching extra, writes
 * a file log entry and calls sub_mp3_error. Other states are only logged, and every exception is
 * swallowed.
 */
package com.elnedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class wifi_connection extends BroadcastReceiver 
{
	/**
	 * Overwritten on each broadcast with the receiving context's package name, which is then used
	 * to build the service name.
	 */
	String PackageName="";
	private ham_su ham_su_2 = new ham_su();
    @Override
    public void onReceive(Context context, Intent intent) 
    {
		try
		{
			my_log.d("WIFI_check", "wifi_connection=onReceive()=============1");
			TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Both the ringing and the off-hook states end the handling here.
			if(tm.getCallState()!=TelephonyManager.CALL_STATE_IDLE)//전화 벨 폰 체크 
			{
				return;
			}
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			my_log.d("WIFI_check", "wifi_connection=onReceive()=============2,"+"intent.getAction()="+intent.getAction());
			String rev_action = intent.getAction();
			// 패키지 이름 얻기
			PackageName=context.getPackageName();
			//WiFi 상태가 변경되었을때( WiFi는 켜져 있고, 무선AP가 변경되는 경우이다.WiFi가 계속 켜있어도 무선AP가변경될때가 있다.)
	        if (wm.isWifiEnabled()&&rev_action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
	        {
	        	if(tm.getCallState()==TelephonyManager.CALL_STATE_IDLE)//전화 벨 폰 체크  
	        	{	
	        		if(ham_su_2.run_package_name_check(context,PackageName)==true)
	    			{    
        				my_log.d("WIFI_check", "wifi_connection=onReceive()=============3");    
        				// A missing network info extra makes getState throw, which the outer catch
        				// absorbs.
        				NetworkInfo nm = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        				Intent msg=null;
        				switch(nm.getState()) 
        				{
        					case CONNECTING:
        						my_log.d("WIFI_check", "CONNECTING");
        					break;

        					case CONNECTED:
        						if(ham_su_2.run_package_name_check(context,PackageName)==true)
                    			{
    	        					// WIFI_STATE_ENABLING is accepted as well as ENABLED, so a
    	        					// change reported while Wi-Fi is still switching on is also
    	        					// forwarded.
    	        					if(ham_su_2.run_service_name_check(context,PackageName+".service_main")==true&&(wm.getWifiState() ==WifiManager.WIFI_STATE_ENABLED||wm.getWifiState() ==WifiManager.WIFI_STATE_ENABLING))//WiFi가 켜져 있거나 켜지는 중일때
    	        					{
    	        						msg = new Intent(context, service_main.class);
    	        						// The extra name tells service_main which change happened;
    	        						// the DISCONNECTED case below uses
    	        						// "wifi_change_DISCONNECTED" instead.
    	        						msg.putExtra("wifi_change_CONNECTED", "1");
    	        						context.startService(msg);
    	        						my_log.file(context,"catch_error", "wifi_CONNECTED");
    	        						ham_su_2.sub_mp3_error(context);
    	        					}
                    			}	
        						my_log.d("WIFI_check", "CONNECTED");
	        					break;
	        				        
	        					case DISCONNECTING:
	        						my_log.d("WIFI_check", "DISCONNECTING");
	        					break;
	        				       
	        					case DISCONNECTED:
	        						my_log.d("WIFI_check", "DISCONNECTED");
	        						if(ham_su_2.run_package_name_check(context,PackageName)==true)
	                    			{
	        							if(ham_su_2.run_service_name_check(context,PackageName+".service_main")==true&&(wm.getWifiState() ==WifiManager.WIFI_STATE_ENABLED||wm.getWifiState() ==WifiManager.WIFI_STATE_ENABLING))//WiFi가 켜져 있거나 켜지는 중일때
	        							{
	        								msg = new Intent(context, service_main.class);
	        								msg.putExtra("wifi_change_DISCONNECTED", "1");
	        								context.startService(msg);
	        								my_log.file(context,"catch_error", "wifi_DISCONNECTED");		
	        								ham_su_2.sub_mp3_error(context);
	        							}	
	                    			}
	        					break;
	        				        
	        				    // The SUSPENDED and UNKNOWN states end up here and are only
	        				    // logged.
	        				    default:
	        				    	my_log.d("WIFI_check", "UNKNOWN");
	        				    break;
	        				}
    					}
    				}
	            }
		}catch (Exception e){}
    }
}
