/*
 * Static helpers for version lookup, capped count labels, relative creation-time text, random
 * shimmer-label placement, top-task lookup, text measuring and MD5 hex digests. One MessageDigest
 * is created in the static block and reused by getMd5. Both getCreateTime overloads use the same
 * branching, built from getString and getMinute.
 */
package com.cn.vallator.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextPaint;
import android.view.View;

import com.cn.vallator.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

public class WantUtils {

    /**
     * Returned when package lookup fails; any positive server code then compares as newer in
     * WantUpdate.
     */
    private static final int VERSION_UNAVAILABLE=0;

    private static final int MAX_SHOWN_PRAISE=999;

    private static final int MAX_SHOWN_COMMENT=999;

    /**
     * A single digest shared by every getMd5 call; digest() resets it after each use.
     */
    private static MessageDigest md5=null;

    static{
        try{
            md5=MessageDigest.getInstance("MD5");
        }catch (Exception e){		
            System.out.println(e.getMessage());
        }

    }

    public static int getVersionCode(Context context){
        PackageManager pm=context.getPackageManager();
        String packageName=context.getPackageName();
        int versionCode=0;

        try {
            PackageInfo info=pm.getPackageInfo(packageName,0);
            versionCode=info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return VERSION_UNAVAILABLE;
        }
        return versionCode;
    }
    /**
     * Example: 999 gives "999" and 1000 gives ">999".
     */
    public static String getPraiseCount(long count){
        if(count>MAX_SHOWN_PRAISE)
            return ">999";
        else
            return ""+count;
    }

    public static String getCommentCount(long count){
        if(count>MAX_SHOWN_COMMENT)
            return ">999";
        else
            return count+"";
    }

    /**
     * Compares calendar fields, not elapsed time, so 23:59 and 00:01 on the next day count as
     * yesterday. Example output: the today label then "9:05"; hours are unpadded and minutes
     * padded. Older dates in the same year show month and day labels, and other years add the
     * year.
     */
    public static String getCreateTime(Context context,long createTime){
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(DateUtils.getCurrentTimeInLong());
        int currentYear=currentCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence +1.
        int currentMonth=currentCalendar.get(Calendar.MONTH)+1;
        int currentDayOfMonth=currentCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar createCalendar = Calendar.getInstance();
        createCalendar.setTimeInMillis(createTime);
        int createYear=createCalendar.get(Calendar.YEAR);
        int createMonth=createCalendar.get(Calendar.MONTH)+1;
        int createDayOfMonth=createCalendar.get(Calendar.DAY_OF_MONTH);
        int hour=createCalendar.get(Calendar.HOUR_OF_DAY);
        int minute=createCalendar.get(Calendar.MINUTE);
        if(currentYear==createYear){
            if(currentMonth==createMonth){
                if(currentDayOfMonth==createDayOfMonth){
                    return getString(context,R.string.today)+hour+":"+getMinute(minute);
                } else if(currentDayOfMonth-createDayOfMonth==1){
                    return getString(context,R.string.yesterday)+hour+":"+getMinute(minute);
                } else if(currentDayOfMonth-createDayOfMonth==2){
                    return getString(context,R.string.beforeyesterday)+hour+":"+getMinute(minute);
                } else {
                    return createMonth+getString(context,R.string.month)+createDayOfMonth+getString(context,R.string.day)+
                            hour+":"+getMinute(minute);
                }
            } else {
                return createMonth+getString(context,R.string.month)+createDayOfMonth+getString(context,R.string.day)+
                        hour+":"+getMinute(minute);
            }
        } else {
            return createYear+getString(context,R.string.year)+createMonth+getString(context,R.string.month)+createDayOfMonth
                    +getString(context,R.string.day)+hour+":"+getMinute(minute);
        }
    }


    public static String getCreateTime(Context context,Timestamp createTime){
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(DateUtils.getCurrentTimeInLong());
        int currentYear=currentCalendar.get(Calendar.YEAR);
        int currentMonth=currentCalendar.get(Calendar.MONTH)+1;
        int currentDayOfMonth=currentCalendar.get(Calendar.DAY_OF_MONTH);

        // Timestamp years count from 1900 and months from 0
        int createYear=createTime.getYear()+1900;
        int createMonth=createTime.getMonth()+1;
        int createDayOfMonth=createTime.getDate();
        int hour=createTime.getHours();
        int minute=createTime.getMinutes();
        if(currentYear==createYear){
            if(currentMonth==createMonth){
                if(currentDayOfMonth==createDayOfMonth){
                    return getString(context,R.string.today)+hour+":"+getMinute(minute);
                } else if(currentDayOfMonth-createDayOfMonth==1){
                    return getString(context,R.string.yesterday)+hour+":"+getMinute(minute);
                } else if(currentDayOfMonth-createDayOfMonth==2){
                    return getString(context,R.string.beforeyesterday)+hour+":"+getMinute(minute);
                } else {
                    return createMonth+getString(context,R.string.month)+createDayOfMonth+getString(context,R.string.day)+
                            hour+":"+getMinute(minute);
                }
            } else {
                return createMonth+getString(context,R.string.month)+createDayOfMonth+getString(context,R.string.day)+
                        hour+":"+getMinute(minute);
            }
        } else {
            return createYear+getString(context,R.string.year)+createMonth+getString(context,R.string.month)+createDayOfMonth
                    +getString(context,R.string.day)+hour+":"+getMinute(minute);
        }
    }

    public static String getString(Context context,int id){
        return context.getResources().getString(id);
    }

    /**
     * Pads single digits: 5 gives "05", 12 gives "12".
     */
    public static String getMinute(int m){
        return m<=9?"0"+m:""+m;
    }

    /**
     * Math.random()*4 truncates to 0–3, so tv needs at least four views; only the chosen one is
     * shown with the text, the rest are GONE.
     */
    public static void setTextViewTab(String tab, ShimmerTextView[] tv) {
        int index = (int) (Math.random() * 4);
        for (int i = 0; i < 4; i++) {
            if(index==i){
                tv[i].setVisibility(View.VISIBLE);
                tv[i].setText(tab);
            } else {
                tv[i].setVisibility(View.GONE);
            }
        }
    }

    public static void setDiscoverHeaderTextViewTab(String tab, ShimmerTextView[] tv) {
        // A fresh Shimmer per call, started only on the visible view.
        Shimmer shimmer=new Shimmer();
        int index = (int) (Math.random() * 4);
        for (int i = 0; i < 4; i++) {
            if(index==i){
                tv[i].setVisibility(View.VISIBLE);
                tv[i].setText(tab);
                shimmer.start(tv[i]);
            } else {
                tv[i].setVisibility(View.GONE);
            }
        }
    }

    public static void setSpectialTextView(String text,ShimmerTextView tv){
        Shimmer shimmer=new Shimmer();
        tv.setText(text);
        shimmer.start(tv);
    }

    public static String getTopPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; an empty list yields null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.size() == 0)
            return null;
        return runningTaskInfos.get(0).baseActivity.getPackageName();
    }

    public static float getTextWidth(String text, float fontSize)
    {
        // A fresh TextPaint with the default typeface, so the returned pixel width ignores any
        // view styling.
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        return paint.measureText(text);
    }

    public static String getMd5(String str){

        // getBytes uses the platform default charset.
        byte[] bs=md5.digest(str.getBytes());
        StringBuilder sb=new StringBuilder(40);
        for(byte x:bs){
            // Masking with 0xff turns a negative byte into 0–255, e.g. -1 becomes "ff". A zero
            // high nibble needs a leading "0" so that 0x0a gives "0a" and the result is always 32
            // hex characters.
            if((x & 0xff)>>4==0){
                sb.append("0").append(Integer.toHexString(x & 0xff));
            }else{
                sb.append(Integer.toHexString(x & 0xff));

            }
        }
        return sb.toString();
    }
}
