package info.androidx.medicinecalenf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import info.androidx.medicinecalenf.db.Medicine;
import info.androidx.medicinecalenf.db.MedicineDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TodoReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

    /** Delivers the intent to TodoReceiver as the system does, through the manifest. */
    private void deliver(Intent intent) {
        // setClass makes the broadcast explicit, and idling the main looper runs onReceive before
        // this method returns.
        context.sendBroadcast(intent.setClass(context, TodoReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void doseAlarm(long medicine, String day) {
        // KEY is a long extra holding the medicine _id; DAY is a string holding the slot number.
        deliver(new Intent().putExtra("KEY", medicine).putExtra("DAY", day));
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    @Test
    public void doseAlarmPostsTheReminder() {
        // Sets 3 seconds of vibration and turns the sound on; commit stores both before the
        // receiver runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("alermvibrator", 3).putInt("selectsound", 1).commit();
        DataSource sound = DataSource.toDataSource(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Registers the default notification sound as 1000 ms of media with no preparation delay,
        // so the shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Runs AsyncTasks inline, so the sound task has already run when the assertions check the
        // player.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only the content's first line, "1 tablet", is expected in the text, followed by the eat
        // label and, for eata "2", the eatb label.
        long aspirin = Rows.insert("medicine", "title", "Aspirin", "content", "1 tablet\nwith water", "eata", "2");

        doseAlarm(aspirin, "2");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // With vibration set, the reminder is expected on channel medicinecalen2; the sweep test
        // expects medicinecalen1 with the default settings.
        assertEquals("medicinecalen2", notification.getChannelId());
        assertEquals("Aspirin 1 tablet" + context.getString(R.string.eat) + ":"
                + context.getString(R.string.eatb), text(notification));
        assertEquals(context.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The pattern is no delay, then 3 × 1000 ms, from the alermvibrator value 3.
        assertArrayEquals(new long[]{0, 3000}, context.getSystemService(NotificationManager.class)
                .getNotificationChannel("medicinecalen2").getVibrationPattern());
        assertEquals(1, players.size());
        assertEquals(sound, players.get(0).getDataSource());
        // One player is expected, built on the default notification sound and started.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void doseAlarmSkipsASlotThatHoldsAResult() {
        // Today's row for this medicine already holds result "1" in slot b.
        long aspirin = Rows.insert("medicine", "title", "Aspirin", "eata", "1");
        Rows.insert("todo", "hiduke", today, "idmedicine", String.valueOf(aspirin), "checkb", "1");

        // Slot 2 maps to checkb, which holds a result, so no reminder is posted.
        doseAlarm(aspirin, "2");
        assertEquals(0, notifications().size());

        // Slot 1 maps to the empty checka, so this reminder goes out.
        doseAlarm(aspirin, "1");
        assertEquals(1, notifications().size());

        long asNeeded = Rows.insert("medicine", "title", "Ibuprofen", "tonpuku", "Y");
        // An as-needed medicine still gets its reminder even though checka holds a result, and the
        // text ends with the tonpuku label.
        Rows.insert("todo", "hiduke", today, "idmedicine", String.valueOf(asNeeded), "checka", "2");
        doseAlarm(asNeeded, "1");
        assertEquals(2, notifications().size());
        assertTrue(text(notifications().get(1)).endsWith(context.getString(R.string.tonpuku)));

        long other = Rows.insert("medicine", "title", "Vitamin C", "eata", "3");
        doseAlarm(other, "1");
        assertEquals(3, notifications().size());
    }

    /**
     * The time of day a number of minutes away from the given calendar, in HH:mm; it can wrap past
     * midnight, so 23:59 plus 2 gives 00:01.
     */
    private String hhmm(Calendar calendar, int minutes) {
        Calendar time = (Calendar) calendar.clone();
        time.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("HH:mm", Locale.US).format(time.getTime());
    }

    /**
     * Dose alarms are told apart from the sweep alarm by their KEY extra.
     */
    private List<ScheduledAlarm> doseAlarms() {
        List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("KEY")) {
                list.add(alarm);
            }
        }
        return list;
    }

    @Test
    public void sweepBooksTodaysDoseAlarms() throws Exception {
        Calendar now = Calendar.getInstance();
        // Two minutes ahead, so the time is still upcoming when the sweep runs, unless it wraps
        // past midnight.
        String soon = hhmm(now, 2);
        // Medicine A: slot a is alarmed at soon, slot b is alarmed an hour ago, and slot c is at
        // soon but has no alarmc flag. Only slot a should be booked.
        long a = Rows.insert("medicine", "title", "A", "alarma", "Y", "jikana", soon,
                "alarmb", "Y", "jikanb", hhmm(now, -60), "jikanc", soon);
        // B's weekdays are every day except today's. On a day with DAY_OF_WEEK 3 this gives
        // "124567", so CalenUtil rejects B today and B books nothing.
        String otherDays = "1234567".replace(String.valueOf(now.get(Calendar.DAY_OF_WEEK)), "");
        Rows.insert("medicine", "title", "B", "alarma", "Y", "jikana", soon, "youbi", otherDays);
        // The expected end of the sweep window: six hours ahead, or 23:59:59 today when six hours
        // would cross into tomorrow. The next sweep is expected at that time.
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.HOUR_OF_DAY, 6);
        if (end.get(Calendar.DATE) != now.get(Calendar.DATE)) {
            end = (Calendar) now.clone();
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
        }
        // The exact time the dose alarm should fire: today at soon, with zero seconds.
        Calendar at = (Calendar) now.clone();
        at.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(today + " " + soon));
        // Near midnight soon wraps to early minutes, and as a time today that lies in the past.
        // For example, now 23:59 gives soon 00:01, which is before now, so no dose alarm is
        // expected.
        boolean inWindow = !at.before(now) && !at.after(end);

        // As the booked sweep alarm arrives: type "1" and no extras.
        Intent sweep = new Intent().setType("1");
        deliver(sweep);

        List<ScheduledAlarm> doses = doseAlarms();
        assertEquals(inWindow ? 1 : 0, doses.size());
        // The sweep always books its successor, so the total is the number of dose alarms plus
        // one.
        assertEquals(inWindow ? 2 : 1, alarms().getScheduledAlarms().size());
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if ("1".equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                // Matched within 5000 ms, since the test's now and the receiver's now differ
                // slightly.
                assertEquals(end.getTimeInMillis(), alarm.getTriggerAtMs(), 5000);
            }
        }
        if (inWindow) {
            ScheduledAlarm dose = doses.get(0);
            assertEquals(AlarmManager.RTC_WAKEUP, dose.getType());
            assertEquals(at.getTimeInMillis(), dose.getTriggerAtMs());
            Intent intent = shadowOf(dose.operation).getSavedIntent();
            // Slot a is booked as DAY "1" for medicine A.
            assertEquals(a, intent.getLongExtra("KEY", 0));
            assertEquals("1", intent.getStringExtra("DAY"));

            // A second sweep replaces alarms rather than adding to them, so there is still one
            // dose alarm and one sweep alarm.
            deliver(sweep);
            assertEquals(1, doseAlarms().size());
            assertEquals(2, alarms().getScheduledAlarms().size());

            // Firing the booked alarm delivers its dose intent; with the default settings the
            // reminder uses channel medicinecalen1.
            alarms().fireAlarm(doseAlarms().get(0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, notifications().size());
            assertEquals("medicinecalen1", notifications().get(0).getChannelId());
        }
    }

    private Medicine medicine(String... schedule) {
        // Loads the row back through MedicineDao, so the Medicine holds every column, with the
        // unset ones as ''.
        return new MedicineDao(context).load(Rows.insert("medicine", schedule));
    }

    @Test
    public void chkCalenRules() {
        // Both ends of the period are inclusive: days 10 and 20 pass, while 9 and 21 fail.
        Medicine period = medicine("hidukefrom", "2026-03-10", "hiduketo", "2026-03-20");
        assertFalse(CalenUtil.chkCalen(period, 2026, 3, 9, 2, 2, 31));
        assertTrue(CalenUtil.chkCalen(period, 2026, 3, 10, 3, 2, 31));
        assertTrue(CalenUtil.chkCalen(period, 2026, 3, 20, 6, 3, 31));
        assertFalse(CalenUtil.chkCalen(period, 2026, 3, 21, 7, 3, 31));

        Medicine weekdays = medicine("youbi", "246");
        // youbi "246" lists the allowed DAY_OF_WEEK values, so 4 passes and 5 fails.
        assertTrue(CalenUtil.chkCalen(weekdays, 2026, 12, 16, 4, 3, 31));
        assertFalse(CalenUtil.chkCalen(weekdays, 2026, 12, 17, 5, 3, 31));

        Medicine week = medicine("syu", "2");
        // syu must equal WEEK_OF_MONTH exactly, so 2 passes and 3 fails.
        assertTrue(CalenUtil.chkCalen(week, 2026, 12, 8, 3, 2, 31));
        assertFalse(CalenUtil.chkCalen(week, 2026, 12, 15, 3, 3, 31));

        Medicine monthEnd = medicine("hinichi", "31");
        // hinichi 31 in a 30-day month falls on day 30, so day 30 passes; in a 31-day month day 30
        // fails.
        assertTrue(CalenUtil.chkCalen(monthEnd, 2026, 11, 30, 2, 6, 30));
        assertFalse(CalenUtil.chkCalen(monthEnd, 2026, 12, 30, 4, 5, 31));
    }
}
