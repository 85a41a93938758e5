/*
 * Filters headset media-button and volume-change broadcasts, and forwards the ones that qualify to
 * service_main as a started-service intent carrying a marker extra. The checks run in a fixed
 * order: an active call, then the package-name check, then the screen-off volume path, then the
 * media-button path. Each failed check returns early. Any exception is written to the file log
 * rather than rethrown.
 */
package com.elnedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class EarphoneKeyEvent extends BroadcastReceiver {

    /**
     * Shared static instance whose app_back_ground field decides whether a press with the screen
     * on still reaches the service.
     */
    private static service_main service_main_class = new service_main();
    private ham_su ham_su_2 = new ham_su();
    String  PackageName="";//패키지 이름
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            my_log.d("EarphoneKeyEvent", "EarphoneKeyEvent===onReceive()");

            TelephonyManager telmag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int teleState =  telmag.getCallState();
            // Both the ringing and off-hook states return here, so nothing is forwarded during a
            // call.
            if(teleState != TelephonyManager.CALL_STATE_IDLE){//통화 중이면 처리하지 않는다.
                return;
            }

            if(ham_su.run_package_name_check(context, context.getPackageName()) == false){ return; }

            String intentAction = intent.getAction();
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();//화면이 켜져있으면 true가 리턴되고,화면이 꺼져있으면 false가 리턴됩니다.
            my_log.d("isScreenOn","==isScreenOn="+isScreenOn);
            my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===1_intentAction="+intentAction);

            //이어폰 볼륨키 이벤트
            if(isScreenOn == false && intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")){
                // The setting is stored as a string, so a non-numeric value makes parseInt throw,
                // and the outer catch logs it. If the value is not 1, the volume broadcast falls
                // through and is then dropped by the media-button check below.
                int Headset_vr_cut = Integer.parseInt(ham_su.init_read(context, "Headset_vr_cut","0"));
                if(Headset_vr_cut == 1){
                    Intent service_main_send = new Intent(context, service_main.class);
                    service_main_send.putExtra("volume_background_KeyEvent", "volume_background_KeyEvent");
                    context.startService(service_main_send);
                    my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===A");
                    return;
                }
            }

            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) == false) {return;}
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===3");
                return;
            }else{
                my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===11_event"+event);
            }

            int action = event.getAction();
            my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===12="+"service_main_class.app_back_ground="+service_main_class.app_back_ground);

            // Together with the inner test, only an ACTION_DOWN press gets past, and only when the
            // screen is off or app_back_ground is 1. For example, screen on with app_back_ground 0
            // and a DOWN press returns here, while screen on with app_back_ground 1 and a DOWN
            // press is forwarded. Key-up events always return.
            if(isScreenOn || action != KeyEvent.ACTION_DOWN){
                if(service_main_class.app_back_ground != 1 || action != KeyEvent.ACTION_DOWN ){
                    if (action == KeyEvent.KEYCODE_HEADSETHOOK) {
                        my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===5");
                        return;
                    }
                    // A press made with the screen on, while not in the background, shows a toast
                    // in the system language, and either branch then returns without forwarding.
                    if(isScreenOn && action == KeyEvent.ACTION_DOWN ){
                        boolean isEnglish = (ham_su.getSystemLanguage() == 0) ? true: false;
                        if(isEnglish == true){
                            Toast.makeText(context, "HD Walkie-Talkie.Now press the button and we will send available only when the screen is off", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            Toast.makeText(context, "HD무전기(LTE)-지금누른버튼은 화면꺼진상태에서만 송신가능하겠습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }
            }

            //화면꺼짐 상태 또는 백그라운드 상태의 버튼 누름은 서비스로 전달한다.
            my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===4");
            Intent service_main_send = new Intent(context, service_main.class);
            service_main_send.putExtra("background_KeyEvent", "Earphone_background_KeyEvent");
            context.startService(service_main_send);
            my_log.d("EarphoneKeyEvent","==EarphoneKeyEvent 실행===B");
        } catch (Exception e) {
            my_log.file(context, "catch_error", "EarphoneKeyEvent_onReceive(),Exception e=" + e);
        }
    }
}
