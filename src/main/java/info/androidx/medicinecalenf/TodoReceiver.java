package info.androidx.medicinecalenf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import info.androidx.medicinecalenf.db.Medicine;
import info.androidx.medicinecalenf.db.MedicineDao;
import info.androidx.medicinecalenf.db.Todo;
import info.androidx.medicinecalenf.db.TodoDao;
import info.androidx.medicinecalenf.util.UtilEtc;
import info.androidx.medicinecalenf.util.UtilString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodoReceiver extends BroadcastReceiver {
    private SoundTask mSoundTask;
    private MediaPlayer mp;
    private Calendar mNowcalen;
    private SharedPreferences sharedPreferences;
    private MedicineDao mMedicineDao;
    private TodoDao mTodoDao;
    private Medicine mMedicine;
    private Todo mTodo;
    private AudioManager audio;
    private List<Todo> mTodoList = new ArrayList<Todo>();
    /**
     * Created with the receiver instance; only used for the length of the current month in
     * getListSelecedAllTask.
     */
    private Calendar mTmpcal = Calendar.getInstance();
    /**
     * Today's date as produced by UtilString.dateformat; used as the hiduke query key and as the
     * date part of alarm times.
     */
    private String mNowdate;

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilEtc.logWrite("TodoReceiver.start");

        mTodoDao = new TodoDao(context);
        mMedicineDao = new MedicineDao(context);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        FuncApp.getSharedPreferences(sharedPreferences,context);

        //Get Now
        mNowcalen = Calendar.getInstance();
        // Builds year-month-day with a 1-based month, since Calendar.MONTH counts from 0.
        mNowdate = UtilString.dateformat(String.valueOf(mNowcalen.get(Calendar.YEAR))
                + "-" + String.valueOf(mNowcalen.get(Calendar.MONTH) + 1)
                + "-" + String.valueOf(mNowcalen.get(Calendar.DATE)));


        //チェックを入れたREADING
        String[] key = new String[1];
        key[0] = mNowdate;
        mTodoList = mTodoDao.list("hiduke = ?", key, "hiduke,_id");



        long timeTo = 0;
        String strday = "";

        //今日
        Calendar tmpcal = Calendar.getInstance();
        //６時間後
        tmpcal.add(Calendar.HOUR_OF_DAY,6);
        //日が変わってしまった場合に日をもとにに戻し２３時５９分５９秒

        if (mNowcalen.get(Calendar.DATE) != tmpcal.get(Calendar.DATE)) {
            // The window must not cross midnight: at 20:30, six hours ahead is 02:30 tomorrow, so
            // the date moves back one day and the time becomes 23:59:59 today.
            tmpcal.add(Calendar.DATE, -1);
            tmpcal.set(Calendar.HOUR_OF_DAY, 23);
            tmpcal.set(Calendar.MINUTE, 59);
            tmpcal.set(Calendar.SECOND, 59);
        }

        // The booking window runs from now to tmpcal; at 09:00 it is 09:00 to 15:00, at 20:30 it
        // is 20:30 to 23:59:59.
        long timeFrom = mNowcalen.getTimeInMillis();
        timeTo = tmpcal.getTimeInMillis();

        // The booked sweep alarm arrives with no extras at all; an empty bundle sends it to the
        // sweep branch.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras != null) {
            // A KEY extra marks a broadcast booked by the sweep branch for one medicine slot.
            if (extras.get("KEY") != null) {
                String daytype = "";
                if (extras.get("DAY") != null) {
                    daytype = extras.getString("DAY");
                }
                UtilEtc.logWrite("daytype:" + daytype);
                // If the medicine row no longer exists, load's result is used directly below.
                Long key_id = extras.getLong("KEY");
                mMedicine = mMedicineDao.load(key_id);
                String strMessage = "";
                strMessage += mMedicine.getTitle();
                // Only the first line of the content is added; empty content splits into one empty
                // element, so just a space is appended.
                String[] strbuf = mMedicine.getContent().split("\n");
                if (strbuf.length > 0) {
                    strMessage += " " + strbuf[0];
                }

                // Timing values "1" to "3" add an eat label; the as-needed label is added only
                // when the timing value is none of these.
                if (mMedicine.getEata().equals("1")) {
                strMessage += context.getText(R.string.eat) + ":" + context.getText(R.string.eata);
                } else if (mMedicine.getEata().equals("2")) {
                    strMessage += context.getText(R.string.eat) + ":" + context.getText(R.string.eatb);
                } else if (mMedicine.getEata().equals("3")) {
                    strMessage += context.getText(R.string.eat) + ":" + context.getText(R.string.eatc);
                } else if (mMedicine.getTonpuku().equals("Y")) {
                    strMessage += context.getText(R.string.tonpuku);
                }

                UtilEtc.logWrite("strMessage:" + strMessage);

                //check
                //タイプ別に発信して良いか
                boolean isOK = true;
                if (mMedicine.getTonpuku().equals("Y")) {
                    isOK = true;
                } else {
                    if (mTodoList != null) {//レコードがないわけないはずだが

                        for (Todo todo  : mTodoList) {
                            // Only this medicine's own results silence its slot.
                            if (!todo.getIdmedicine().equals(mMedicine.getRowid())) continue;
                            // DAY "1" to "4" selects checka to checkd; an empty or other daytype
                            // matches no case, so isOK stays true.
                            if (daytype.equals("1") && !todo.getChecka().equals("")) {
                                //checka
                                isOK = false;
                                UtilEtc.logWrite("false a todo:" + todo.getTitle());
                            }
                            if (daytype.equals("2") && !todo.getCheckb().equals("")) {
                                //checkb
                                isOK = false;
                                UtilEtc.logWrite("false b todo:" + todo.getTitle());
                            }
                            if (daytype.equals("3") && !todo.getCheckc().equals("")) {
                                //checkc
                                isOK = false;
                                UtilEtc.logWrite("false c todo:" + todo.getTitle());
                            }
                            if (daytype.equals("4") && !todo.getCheckd().equals("")) {
                                //checkd
                                isOK = false;
                                UtilEtc.logWrite("false d todo:" + todo.getTitle());
                            }
                        }
                    }
                }

                UtilEtc.logWrite("checka:" + mMedicine.getTitle() + ":" + mMedicine.getAlarma()
                        + ":" + mMedicine.getAlarmb()
                        + ":" + mMedicine.getAlarmc()
                        + ":" + mMedicine.getAlarmd());


                if (isOK) {
                    UtilEtc.logWrite("start exeEcho:" + mMedicine.getTitle());
                    // Wakes the screen and starts the sound before the notification is posted.
                    exeEcho(context);
                    try {
                        NotificationManager notificationManager= (NotificationManager)context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // One channel per slot. Creating a channel whose id already exists does
                        // not change its importance, light or vibration settings.
                        String chid = "medicinecalen" + daytype;
                        String chname = "medicinecalen" + daytype;
                        NotificationChannel channel =
                                new NotificationChannel(chid, chname, NotificationManager.IMPORTANCE_HIGH);
                        channel.enableLights(true);
                        channel.setLightColor(Color.RED);
                        if (FuncApp.mAlermVibrator > 0) {
                            // From Android 8 the channel's pattern vibrates, not the builder's.
                            channel.setVibrationPattern(new long[]{0, FuncApp.mAlermVibrator * 1000});
                        }

                        notificationManager.createNotificationChannel(channel);
                        NotificationCompat.Builder builder = new
                                NotificationCompat.Builder(context.getApplicationContext(), channel.getId());

                        Intent intent_start = new Intent(context, MainActivity.class);
                        // MainActivity receives extra "0" set to true and extra "2" set to the
                        // medicine row id as an int.
                        intent_start.putExtra("0", true);

                        // The notification id is the medicine row id, so a later slot's
                        // notification for the same medicine replaces an earlier one still shown.
                        // A row id outside int range makes parsing throw, and the catch below logs
                        // it with no notification.
                        int idString = Integer.valueOf(String.valueOf(mMedicine.getRowid()));
                        intent_start.putExtra("2", idString);

                        // Type and data carry the row id plus slot, so with request code 0 for
                        // every notification the PendingIntent is reused, with its extras updated,
                        // only for the same medicine and slot.
                        intent_start.setType(String.valueOf(mMedicine.getRowid()) + daytype);
                        intent_start.setData(Uri.parse("http://galleryapp/"
                                + String.valueOf(mMedicine.getRowid()) + daytype));
                        intent_start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent contentIntent = PendingIntent.getActivity(context
                                ,0 , intent_start
                                , PendingIntent.FLAG_UPDATE_CURRENT |
                                        PendingIntent.FLAG_IMMUTABLE);
                        builder.setContentIntent(contentIntent);
                        builder.setTicker(context.getText(R.string.app_name));
                        builder.setSmallIcon(R.drawable.icon);
                        builder.setContentTitle(context.getText(R.string.app_name));
                        builder.setContentText(strMessage);
                        builder.setWhen(System.currentTimeMillis());
                        if (FuncApp.mAlermVibrator > 0) {
                            builder.setVibrate(new long[]{0, FuncApp.mAlermVibrator * 1000});
                        }
                        // Tapping the notification opens MainActivity and removes the
                        // notification.
                        builder.setAutoCancel(true);
                        notificationManager.notify(idString,builder.build());
                    } catch (Exception e) {
                        // Any failure building or posting the notification is only logged; the
                        // sweep booking at the end still runs.
                        UtilEtc.logWrite("a:" + e.toString());
                    }
                }

            } else {
                //薬一覧
                List<Medicine> list;
                // Sweep branch: only medicines with an alarm flag set that CalenUtil.chkCalen
                // accepts for today are considered.
                list = getListSelecedAllTask();
                UtilEtc.logWrite("row:" + list.toString());
                String strtime = "00:00";
                for (Medicine medicine : list) {
                    //４つそれぞれ設定されているか
                    for (int i = 0; i <= 3; i++) {
                        String alarmflag = "";
                        if (i == 0) {
                            alarmflag = medicine.getAlarma();
                            strtime = medicine.getJikana();
                            strday = "1";
                        } else if (i == 1) {
                            alarmflag = medicine.getAlarmb();
                            strtime = medicine.getJikanb();
                            strday = "2";
                        } else if (i == 2) {
                            alarmflag = medicine.getAlarmc();
                            strtime = medicine.getJikanc();
                            strday = "3";
                        } else if (i == 3) {
                            alarmflag = medicine.getAlarmd();
                            strtime = medicine.getJikand();
                            strday = "4";
                        } else {
                            break;
                        }

                        // A slot with no time is treated as midnight.
                        if (strtime.equals("")) {
                            strtime = "00:00";
                        }

                        //alarmflag
                        try {
                            //今日の日付をベースに実際のdatetimeになおしてみる
                            Calendar calen = Calendar.getInstance();
                            String date = mNowdate;

                            boolean blldo = false;
                            // Only slots whose alarm flag is exactly "Y" can be booked.
                            if (alarmflag.equals("Y")) {
                                //日付＋の時間のカレンダーを用意
                                Calendar calenalarm = UtilString.toCalendar(mNowdate + " " + strtime, calen);
                                //時間が既に込えていたら明日に繰り延べあす
                                if (tmpcal.get(Calendar.HOUR_OF_DAY) < mNowcalen.get(Calendar.HOUR_OF_DAY)) {
                                    //すでに時間を恰好ているので
                                    calenalarm = UtilString.toCalendar(mNowdate + " " + strtime, calen);
                                    //過ぎた時間を明日に繰延べする
                                    calenalarm.add(Calendar.DATE,1);
                                    date = UtilString.dateformat(String.valueOf(calenalarm.get(Calendar.YEAR))
                                            + "-" + String.valueOf(calenalarm.get(Calendar.MONTH) + 1)
                                            + "-" + String.valueOf(calenalarm.get(Calendar.DATE)));


                                }
                                // The trailing if and the log messages record per slot whether its
                                // time fell inside the window.
                                UtilEtc.logWrite(strday+" medicine:" + medicine.getTitle() + " " + mNowdate + " " + strtime);

                                // Inclusive window test: at 09:00 with a window ending 15:00, a
                                // "12:30" slot is booked and a "07:00" slot is logged as NG.
                                if (timeFrom <= calenalarm.getTimeInMillis() &&
                                        timeTo >= calenalarm.getTimeInMillis()) {
                                    blldo = true;
                                    UtilEtc.logWrite("ok " + strday + " osirase:" + medicine.getTitle());
                                } else {
                                    UtilEtc.logWrite("NG " + strday + " osirase:" + medicine.getTitle() + "timefrom:" + String.valueOf(timeFrom) + " timecalen:" + String.valueOf(calenalarm.getTimeInMillis()) + " timeto:" + String.valueOf(timeTo));
                                }
                            }

                            //時間でセットして発信
                            if (blldo) {
                                UtilEtc.logWrite("ok medicine:" + medicine.getTitle());
                                Calendar calen2 = Calendar.getInstance();
                                AlarmManager alarmManager = (AlarmManager) context
                                        .getSystemService(Context.ALARM_SERVICE);
                                // Same type and data scheme as the notification intent, so each
                                // medicine and slot has its own PendingIntent even though all use
                                // request code 0.
                                Intent intent2 = new Intent(context.getApplicationContext(), TodoReceiver.class);
                                intent2.setType(String.valueOf(medicine.getRowid()) + strday);
                                intent2.setData(Uri.parse("http://galleryapp/"
                                        + String.valueOf(medicine.getRowid()) + strday));
                                intent2.putExtra("KEY", medicine.getRowid());  // 受け取り用のデータを保管
                                intent2.putExtra("DAY", strday);  // 受け取り用のデータを保管

                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext()
                                        , 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT |
                                                PendingIntent.FLAG_IMMUTABLE);

                                // Uses date, which stays today unless the deferral above moved it,
                                // and appends seconds to the time.
                                Calendar calenalarm = UtilString.toCalendar(date + " " + strtime + ":00", calen2);
                                // Cancelling first drops any earlier booking of this medicine slot
                                // so the new time replaces it.
                                alarmManager.cancel(pendingIntent);
                                alarmManager.setExactAndAllowWhileIdle(
                                        AlarmManager.RTC_WAKEUP
                                        , calenalarm.getTimeInMillis()
                                        , pendingIntent);
                            }
                        } catch (Exception e) {
                            // A failure in one slot is logged and the loop continues with the next
                            // slot.
                            UtilEtc.logWrite("b:" + e.toString());
                        }
                    }
                }
            }
        }

        //次回の確認を予約する
        Context mAppContext = context.getApplicationContext();
        Intent intent3 = new Intent(mAppContext, TodoReceiver.class);
        // Type "1" with no data or extras keeps this intent apart from the slot intents and sends
        // it to the sweep branch when it fires.
        intent3.setType("1");
        // FLAG_CANCEL_CURRENT discards any existing sweep PendingIntent and creates a fresh one.
        PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent3
                , PendingIntent.FLAG_CANCEL_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each run replaces the pending sweep, so only one is ever booked and it fires at this
        // run's window end.
        mAlarm.cancel(pending);
        // The sweep fires 6 hours from now or at 23:59:59, whichever is earlier.
        mAlarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tmpcal.getTimeInMillis(), pending);
    }


    /**
     * Reads the medicines with at least one alarm flag set, ordered by title then _id. It keeps
     * those that CalenUtil.chkCalen accepts for today's year, 1-based month, day, day of week,
     * week of month and month length, and needs mNowcalen and mTodoList already set by onReceive.
     */
    private List<Medicine> getListSelecedAllTask() {
        List<Medicine> mAList = new ArrayList<Medicine>();
        int thisyear = mNowcalen.get(Calendar.YEAR);
        int thismonth = mNowcalen.get(Calendar.MONTH) + 1;
        int thisday = mNowcalen.get(Calendar.DATE);
        int weekofday = mNowcalen.get(Calendar.DAY_OF_WEEK);
        int weekofmonth = mNowcalen.get(Calendar.WEEK_OF_MONTH);
        // Month length comes from mTmpcal, the calendar created with this receiver, such as 30 for
        // a 30-day month.
        int maxmonth = mTmpcal.getActualMaximum(Calendar.DAY_OF_MONTH);

        String selection = "";
        String[] key = {};
        // The four placeholders are all bound to "Y", so a medicine matches when any one slot's
        // alarm flag is set.
        selection += "(alarma = ? OR alarmb = ? OR alarmc = ?";
        selection += " OR alarmd = ?";
        selection += ")";
        key = new String[4];
        key[0] = "Y";
        key[1] = "Y";
        key[2] = "Y";
        key[3] = "Y";

        //アラームが設定されている薬
        List<Medicine> medicineList2 = mMedicineDao.list(selection, key, "title,_id");
        if (medicineList2 != null) {
            for (Medicine medicine : medicineList2) {
                if (CalenUtil.chkCalen(medicine,thisyear, thismonth,thisday,weekofday,weekofmonth,maxmonth)) {
                    //すでにレコードがあるかどうか
                    for (Todo todo : mTodoList) {
                        if (todo.getIdmedicine().equals(medicine.getRowid())) {
                            break;
                        }
                    }
                    mAList.add(medicine);

                }
            }
        }
        return mAList;
    }

    /**
     * Reloads preferences, then takes a 20-second full wake lock that turns the screen on and is
     * released by its timeout. It waits 500 ms and starts SoundTask when a sound is selected;
     * vibration comes from the notification.
     */
    private void exeEcho(Context context) {

        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FuncApp.getSharedPreferences(sharedPreferences,context);
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE,"medi");
            // The timeout releases the lock after 20 seconds because no explicit release follows.
            wl.acquire(20000);

            //画面が点灯して
            Thread.sleep(500);

            //活動
            UtilEtc.logWrite("vibrator:" + String.valueOf(FuncApp.mAlermVibrator));
            // A sound setting of 0 or less means the alarm plays no sound.
            if (FuncApp.mSelectSound > 0) {
                mSoundTask = new SoundTask(context);
                mSoundTask.execute();
            }
        } catch (Exception e) {
            // Any failure while waking or starting the sound is only logged, so the notification
            // is still posted.
            UtilEtc.logWrite("music a:" + e.toString());
        }
    }
}
