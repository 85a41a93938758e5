/*
 * Logging helpers. d has an empty body, so its calls print nothing, while file stamps a message
 * with local time to the millisecond, URL-encodes it and passes it to ham_su.writeLog.
 */
package com.elnedor;

import android.content.Context;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class my_log {
    public final  static  void d(String tag, String comment){
    }

    public final static void file(Context ctx, String tag, String comment){
        try{
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Date nowDate = new Date();
            String currentDate = sdfNow.format(nowDate);
            comment = URLEncoder.encode(comment,"UTF-8");
            ham_su.writeLog(ctx, currentDate+" : "+comment);
        }catch (Exception e){}
    }

}
