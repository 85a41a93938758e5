/*
 * WorkManager job that checks whether service_main is running. If the check says it is not, it
 * starts the service with on_line and on_line_alarm both set to 1. Otherwise it sends
 * My_WorkManager_update to the running service.
 */
package com.elnedor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class My_WorkManager extends Worker {

    ham_su ham_su_2 = new ham_su();
    Context ctx;

    public My_WorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        ctx = context;
    }

    @Override
    @NonNull
    public Result doWork() {
        try{
            boolean isServiceRunning = ham_su_2.is_Service_Runn_check(ctx, "service_main");
            if (isServiceRunning == false) {
                my_log.file(ctx, "catch_error", "My_WorkManager(),"+"(service_main.class)==서비스(실행)요청==="); //파일로그 기록하기.
                Intent service_main_send = new Intent(ctx, service_main.class);
                service_main_send.putExtra("on_line", "1");
                service_main_send.putExtra("on_line_alarm", "1");
                // From Android O, this start must use startForegroundService, which expects the
                // service to call startForeground shortly after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(service_main_send);
                } else {
                    ctx.startService(service_main_send);
                }
            } else {
                Intent service_main_send = new Intent(ctx, service_main.class);
                service_main_send.putExtra("My_WorkManager_update", "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(service_main_send);
                } else {
                    ctx.startService(service_main_send);
                }
                my_log.file(ctx, "catch_error", "My_WorkManager(),"+"(service_main.class)==서비스 실행중임을확인함===(접속시간 service_main.java에 갱신요청함)");
            }
        }catch(Exception e){
            my_log.file(ctx, "catch_error", "My_WorkManager()-doWork(),Exception e="+e);
        }
        // Success is returned even after an exception, so WorkManager does not retry this run, and
        // failures show up only in the file log.
        return Result.success();
    }
}
