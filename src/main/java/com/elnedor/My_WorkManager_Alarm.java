/*
 * WorkManager job that starts service_main only when it is not running. It marks the start with
 * on_line_alarm set to 2 and first seeds the Volume preference from the alarm setting. A running
 * service is left alone apart from a log line.
 */
package com.elnedor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class My_WorkManager_Alarm extends Worker {

    ham_su ham_su_2 = new ham_su();
    Context ctx;
    public My_WorkManager_Alarm(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        ctx = context;
    }

    @Override
    @NonNull
    public Result doWork() {
        try{
            boolean isServiceRunning = ham_su_2.is_Service_Runn_check(ctx, "service_main");
            if (isServiceRunning == false) {
                my_log.file(ctx, "catch_error", "My_WorkManager_Alarm(),"+"(service_main.class)==서비스(실행)요청==="); //파일로그 기록하기.
                // The alarm volume setting, which defaults to 15 when unset, is copied into Volume
                // before the service is started.
                String  AutoRun_alarm_setting_vr = ham_su.init_read(ctx, "AutoRun_alarm_setting_vr","15");
                ham_su.init_write(ctx, "Volume", AutoRun_alarm_setting_vr);
                Intent service_main_send = new Intent(ctx, service_main.class);
                service_main_send.putExtra("on_line", "1");
                service_main_send.putExtra("on_line_alarm", "2");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(service_main_send);
                } else {
                    ctx.startService(service_main_send);
                }
            } else {
                my_log.file(ctx, "catch_error", "My_WorkManager_Alarm(),"+"(service_main.class)==서비스 실행중임을확인함===");
            }
        }catch(Exception e){
            my_log.file(ctx, "catch_error", "My_WorkManager_Alarm()-doWork(),Exception e="+e);
        }
        // Always succeeds, so a thrown exception is only logged and the job is not retried.
        return Result.success();
    }

}
