/*
 * Receives Firebase data messages and turns each command into a notification, a sound, a local
 * broadcast to the activity or an app launch, and it stores new registration tokens in
 * preferences. onMessageReceived passes any message that has data to sub_funtion. That method
 * reads the phone number, picks a title by edition and language, then dispatches on the cmd field
 * through an if/else chain where the first match wins. My_Notification replaces the previous
 * notification each time, and ham_su_2 plays the matching sound after it.
 */
package com.elnedor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Instance helper used for removing notifications, playing sounds and the app list; the static
     * helpers are called through the ham_su class itself.
     */
    private ham_su ham_su_2 = new ham_su();
    int english_change = 0;
    int build_ver = 0;
    /**
     * Assigned again on each message, before the call commands read the ringer mode.
     */
    AudioManager audioManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try{
            // Messages without a data payload are ignored, and any Throwable from handling is
            // swallowed so the callback returns normally.
            if(remoteMessage.getData().size() > 0){
                sub_funtion(getApplicationContext(), remoteMessage);
            }
        }catch(Throwable e){}
    }

    @Override
    public void onNewToken(String s) {
        try {
                PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Both flags are keyed by the current versionCode; for example, versionCode 12
                // writes fcm_id_add12Enterprise and fcm_id_add12Free, and both are reset to NO
                // whenever a token arrives.
                build_ver = packageinfo.versionCode;
                ham_su.init_write(getApplicationContext(), "fcm_id_add"+Integer.toString(build_ver)+"Enterprise","NO");
                ham_su.init_write(getApplicationContext(), "fcm_id_add"+Integer.toString(build_ver)+"Free","NO");

                // String.valueOf turns a null token into the four-character text null, so a null
                // token, or any token of ten characters or fewer, stores an empty fcm value.
                if (String.valueOf(s).length() > 10) {
                    ham_su.init_write(getApplicationContext(), "fcm", String.valueOf(s));
                } else {
                    ham_su.init_write(getApplicationContext(), "fcm", "");
                }
        }catch(Exception e){}
    }

    private void sub_funtion(Context mContext, RemoteMessage remoteMessage){
        try {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // With neither permission the number stays empty (it only names the room for
                // "error") and every command is still handled; either one lets the number be read.
                boolean no_number_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                @SuppressLint("MissingPermission") String getLine1Number = no_number_permission ? "" : telephonyManager.getLine1Number();
                // getLine1Number can return null when the number is unknown, so it is normalized
                // to empty before the length checks below.
                if(getLine1Number == null){
                    getLine1Number = "";
                }
                // Keeps the last eight digits behind a fixed 010 prefix: 01012345678 stays
                // 01012345678, and +821012345678 becomes 01012345678.
                if(getLine1Number.length() > 8){
                    getLine1Number = "010"+getLine1Number.substring(getLine1Number.length()-8, getLine1Number.length());
                }

                // Each digit is replaced by the letter at the same position counting from A. No
                // replacement letter is a digit, so the order of the ten calls does not matter;
                // 01012345678 becomes ABABCDEFGHI.
                getLine1Number = getLine1Number.replaceAll("0", "A");
                getLine1Number = getLine1Number.replaceAll("1", "B");
                getLine1Number = getLine1Number.replaceAll("2", "C");
                getLine1Number = getLine1Number.replaceAll("3", "D");
                getLine1Number = getLine1Number.replaceAll("4", "E");
                getLine1Number = getLine1Number.replaceAll("5", "F");
                getLine1Number = getLine1Number.replaceAll("6", "G");
                getLine1Number = getLine1Number.replaceAll("7", "H");
                getLine1Number = getLine1Number.replaceAll("8", "I");
                getLine1Number = getLine1Number.replaceAll("9", "J");

                String  packageName = getApplicationContext().getPackageName();

                // Any key missing from the payload yields null, which string concatenation prints
                // as null in the titles.
                Map<String, String> data = remoteMessage.getData();
                String ch    = data.get("ch");
                String nick_name = data.get("nick_name");
                String number = data.get("number");
                String msg   = data.get("msg");
                String cmd   = data.get("cmd");
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            String PackageName = ham_su.init_read(mContext, "PackageName","");
            // The stored PackageName picks the Enterprise or the Free title, and a system language
            // code of 0 picks English text over Korean.
            boolean result = (ham_su.str_check(PackageName, "Enterprise") == 1);
            String title_lang = "";
            String mag_lang = "";
            if(result == true){//기업형.
                if(ham_su.getSystemLanguage() != 0){
                    title_lang = "HD무전기(LTE)-기업형";
                    mag_lang = "채널: "+ch+", ("+nick_name+") 호출입니다.";
                } else {
                    title_lang = "HD Walkie-Talkie(Enterprise)";
                    mag_lang = "Ch: "+ch+", ("+nick_name+") Call.";
                }
            } else { //자유형.
                if(ham_su.getSystemLanguage() != 0){
                    title_lang = "HD무전기(LTE)-Free";
                    mag_lang = "채널: "+ch+", ("+nick_name+") 호출입니다.";
                } else {
                    title_lang = "HD Walkie-Talkie(Free)";
                    mag_lang = "ch: "+ch+", ("+nick_name+") Call.";
                }
            }

                // Only this command uses the phone number. It takes the last eight letters of the
                // mapped number, for example BCDEFGHI from ABABCDEFGHI, or an empty name when the
                // number has eight or fewer letters.
                if( ham_su.str_check(cmd, "error") == 1){
                    String room_name = (getLine1Number.length() > 8  ) ? getLine1Number.substring(getLine1Number.length()-8, getLine1Number.length()) : "";
                    ham_su_2.sub_app_list(getApplicationContext(), room_name);
                }else if( ham_su.str_check(cmd, "auto_coin") == 1){
                    My_Notification(title_lang, msg);
                    ham_su_2.sub_mp3_low(getApplicationContext());
                }else if( ham_su.str_check(cmd, "recker_call") == 1){
                        // recker_call only forwards the sender number to the activity, with no
                        // notification or sound.
                        Intent intent = new Intent("service_to_activity");
                        intent.putExtra("recker_call", "1");
                        intent.putExtra("recker_call_number", number);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }else if( ham_su.str_check(cmd, "msg") == 1){
                    My_Notification(title_lang, msg);
                    ham_su_2.sub_mp3_low(getApplicationContext());
                }else if( ham_su.str_check(cmd, "call_1_1") == 1){
                    boolean run_package_name_check =  ham_su.run_package_name_check(getApplicationContext(), packageName);
                    // The channel is stored before the running check, so it is saved whether the
                    // app is then launched, signalled or neither.
                    ham_su.init_write(getApplicationContext(), "call_1_1_ch", ch);

                    if(run_package_name_check == false){
                        // Auto-connection defaults to 1 when unset, and a launch happens only with
                        // the ringer in normal mode; in silent or vibrate mode only the
                        // notification and sound follow.
                        int fcm_auto_connection = Integer.parseInt(ham_su.init_read(getApplicationContext(), "fcm_auto_connection","1"));
                        if(fcm_auto_connection == 1 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {//자동연결 설정이 1 이면
                            ham_su.App_run(getApplicationContext(), packageName);
                        }
                    }else{
                        // When the check is true, the activity is told through a local broadcast
                        // on service_to_activity instead of being launched.
                        Intent intent = new Intent("service_to_activity");
                        intent.putExtra("call_1_1", "1");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    My_Notification("1:1무전호출 입니다.", "닉네임 : "+nick_name);
                    ham_su_2.sub_mp3_low(getApplicationContext());
                }else if( ham_su.str_check(cmd, "call") == 1){

                    boolean run_package_name_check =  ham_su.run_package_name_check(getApplicationContext(), packageName);
                    if( run_package_name_check == false){//앱이 실행중이 아닌 상태.
                        // my_ch is written only in this not-running branch, unlike call_1_1_ch
                        // above, which is always written.
                        ham_su.init_write(getApplicationContext(), "my_ch", ch);
                        int fcm_auto_connection = Integer.parseInt(ham_su.init_read(getApplicationContext(), "fcm_auto_connection","1"));
                        if(fcm_auto_connection == 1 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {//자동연결 설정이 1 이면
                            ham_su.App_run(getApplicationContext(), packageName);
                        }
                    }
                    My_Notification(title_lang, mag_lang);
                    PowerManager pwm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    boolean isScreenOn = pwm.isScreenOn();//화면이 켜져있으면 true가 리턴되고,화면이 꺼져있으면 false가 리턴됩니다.
                    // With the screen on, the low sound plays. With the screen off and the ringer
                    // in normal mode, the call sound plays; with the screen off in silent or
                    // vibrate mode, it falls back to the low sound.
                    if(isScreenOn) {//화면켜진상태.
                        ham_su_2.sub_mp3_low(getApplicationContext());
                    }else {//화면안켜진상태.
                        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {//소리모드.
                            ham_su_2.sub_call_mp3(getApplicationContext());
                        }else {
                            ham_su_2.sub_mp3_low(getApplicationContext());
                        }
                    }

                }else if( ham_su.str_check(cmd, "alarm_in_out") == 1){
                    My_Notification(title_lang, msg);
                    ham_su_2.sub_mp3_alarm_in_out(getApplicationContext());
                }
            } catch (Exception e) {
                // A failure in any command is written to the file log under the catch tag.
                my_log.file(mContext, "catch", "sub_funtion=error_e=" + e);
            }
    }

    void My_Notification(String title, String text) {
        try{
        // The notify call below always uses id 1, so each call replaces the notification from the
        // previous one.
        ham_su_2.DEL_Notification(getApplicationContext());
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name and the channel is created only if absent, so the
            // settings made here do not reach a channel that already exists.
            if (mNotificationManager.getNotificationChannel(getApplicationContext().getPackageName()) == null) {
                NotificationChannel  mChannel = new NotificationChannel(getApplicationContext().getPackageName(), getApplicationContext().getPackageName()+".MainActivity", NotificationManager.IMPORTANCE_HIGH);//헤드업
                mChannel.setDescription(getApplicationContext().getPackageName()+".MainActivity");
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mChannel.enableLights(false);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, getApplicationContext().getPackageName());
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP//MainActivity가 제일 위에 올라오고 그 위에 액티비티들이 모두 제거
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);//MainActivity앱을 최상위로
            // Request code 0, together with CLEAR_TOP and SINGLE_TOP, brings an existing
            // MainActivity forward instead of stacking another one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            builder.setContentTitle(title)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)//전달받는 intent(MainActivity)의 통로를 만듬
                    .setTicker(text)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class); //인텐트 생성.
            intent.putExtra("title", title);  // 데이터 전달1.
            intent.putExtra("text", text);   // 전달2.
            intent.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName()+".MainActivity");
            // Before Android O, the title and text travel as extras, and FLAG_UPDATE_CURRENT
            // refreshes them in the existing pending intent with request code 0.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new NotificationCompat.Builder(getApplicationContext()); //빌더 생성
                builder.setSmallIcon(R.mipmap.ic_launcher); //아이콘
                builder.setContentTitle(title); //제목
                builder.setContentText(text); //내용
                builder.setTicker(text); //상태바
                builder.setContentIntent(pIntent); //펜딩 인텐트 추가
                builder.setAutoCancel(true); //클릭하면 알람바에서 사라짐.
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
        }catch (Exception e){ my_log.file(getApplicationContext(), "catch_error", "My_Notification(),Exception e=" + e); }
    }
}
