/*
 * Runs MainActivity under Robolectric against rows written with Rows, then reads its
 * ExpandableListView adapter to check the grouping, the row text and the slot images. startList
 * builds the activity, row asks the adapter for one child view, and text and resources read the
 * state of one widget. The first test also checks the single alarm the activity books to start the
 * sweeps. The second test sets the medicinename preference before the start, so the title rule
 * applies.
 */
package info.androidx.medicinecalenf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the current month in yyyy-MM- form, so dates built from it fall inside the
     * activity's "hiduke like" filter.
     */
    private final String month = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());

    private ExpandableListAdapter startList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView made the list the only child of the content frame, so child 0 is the
        // ExpandableListView.
        return ((ExpandableListView) content.getChildAt(0)).getExpandableListAdapter();
    }

    private static View row(ExpandableListAdapter adapter, int group, int child) {
        // No convertView or parent is passed, so no row view is reused between calls.
        return adapter.getChildView(group, child, false, null, null);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null for a hidden view, so assertNull checks that a field is not shown, not that
        // it is empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A slot's visibility, background resource and mark resource, 0 for none. */
    private static int[] resources(View row, int id) {
        ImageView view = row.findViewById(id);
        // getBackground holds the slot's background and getDrawable holds the result mark.
        return new int[]{view.getVisibility(), resId(view.getBackground()), resId(view.getDrawable())};
    }

    private static int resId(Drawable drawable) {
        // Robolectric records the resource a drawable was created from; 0 stands for no drawable.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTheMonthsRowsByDateAndStartsTheSweeps() {
        // Slot flags: Aspirin uses slots a and b, Vitamin uses slot c. These decide which slot
        // backgrounds a row shows.
        long aspirin = Rows.insert("medicine", "title", "Aspirin", "daya", "Y", "dayb", "Y");
        long vitamin = Rows.insert("medicine", "title", "Vitamin", "dayc", "Y");
        // This row is inserted before the earlier date, so the group order must come from the
        // activity's hiduke,_id sort, not from the insert order.
        Rows.insert("todo", "hiduke", month + "28", "idmedicine", String.valueOf(vitamin));
        Rows.insert("todo", "hiduke", month + "01", "idmedicine", String.valueOf(aspirin),
                "commenta", "one\ntablet", "commentc", "with water", "checka", "1", "checkb", "");
        // This date lies outside the current month and must not appear, which leaves two groups.
        Rows.insert("todo", "hiduke", "2000-01-01", "idmedicine", String.valueOf(aspirin));
        long now = System.currentTimeMillis();

        ExpandableListAdapter adapter = startList();

        assertEquals(2, adapter.getGroupCount());
        assertEquals(month + "01", adapter.getGroup(0));
        assertEquals(month + "28", adapter.getGroup(1));
        View row = row(adapter, 0, 0);
        assertEquals("Aspirin", text(row, R.id.TextviewTitle));
        // The comments are joined with a slash and newlines become spaces: "one\ntablet" and "with
        // water" give "one tablet/with water". The empty commentb adds nothing.
        assertEquals("one tablet/with water", text(row, R.id.TextviewContents));
        assertNull(text(row, R.id.TextviewJikan));
        assertEquals(View.VISIBLE, resources(row, R.id.imgday1)[0]);
        assertEquals(R.drawable.day1, resources(row, R.id.imgday1)[1]);
        // checka "1" puts the result1 mark on slot 1; the empty checkb leaves slot 2 with its
        // background but no mark.
        assertEquals(R.drawable.result1, resources(row, R.id.imgday1)[2]);
        assertEquals(R.drawable.day2, resources(row, R.id.imgday2)[1]);
        assertEquals(0, resources(row, R.id.imgday2)[2]);
        // Aspirin has no dayc, so slot 3 has no background.
        assertEquals(0, resources(row, R.id.imgday3)[1]);
        assertEquals("Vitamin", text(row(adapter, 1, 0), R.id.TextviewTitle));
        // A row with no comments at all hides the contents line.
        assertNull(text(row(adapter, 1, 0), R.id.TextviewContents));

        Context context = RuntimeEnvironment.getApplication();
        // Only the activity's own alarm is expected, booked with RTC_WAKEUP. The 5000 ms delta
        // allows for the time between reading now and onCreate.
        List<ScheduledAlarm> alarms = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        assertEquals(now, alarms.get(0).getTriggerAtMs(), 5000);
        assertEquals("1", shadowOf(alarms.get(0).operation).getSavedIntent().getType());
        assertEquals(TodoReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rowRules() {
        // commit writes the setting synchronously, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("medicinename", true).commit();
        // The HTML entity in this title is expected to show decoded, as A&B.
        long aspirin = Rows.insert("medicine", "title", "A&amp;B", "daya", "Y");
        long asNeeded = Rows.insert("medicine", "title", "Ibuprofen", "tonpuku", "Y", "daya", "Y", "dayb", "Y");
        String day = month + "05";
        // All five rows share one date, so they land in group 0 in _id order: children 0 to 4
        // follow the inserts below.
        Rows.insert("todo", "hiduke", day, "idmedicine", String.valueOf(aspirin), "title", "My pill");
        Rows.insert("todo", "hiduke", day, "idmedicine", String.valueOf(aspirin));
        // An as-needed medicine: its jikana time and checka "3" drive the row's time text and its
        // result3 mark.
        Rows.insert("todo", "hiduke", day, "idmedicine", String.valueOf(asNeeded), "jikana", "14:30", "checka", "3");
        // 999 refers to no medicine row, which exercises the missing-medicine case.
        Rows.insert("todo", "hiduke", day, "idmedicine", "999", "title", "Old pill");
        // A row with neither a medicine nor a title.
        Rows.insert("todo", "hiduke", day);

        ExpandableListAdapter adapter = startList();

        // The setting takes the row's own title where it has one, else the medicine's.
        assertEquals("My pill", text(row(adapter, 0, 0), R.id.TextviewTitle));
        assertEquals("A&B", text(row(adapter, 0, 1), R.id.TextviewTitle));
        // An as-needed medicine shows its time and the first slot alone.
        View tonpuku = row(adapter, 0, 2);
        assertEquals("14:30", text(tonpuku, R.id.TextviewJikan));
        assertEquals(R.drawable.result3, resources(tonpuku, R.id.imgday1)[2]);
        assertEquals(View.GONE, resources(tonpuku, R.id.imgday2)[0]);
        assertEquals(View.GONE, resources(tonpuku, R.id.imgday4)[0]);
        // A missing medicine: the row's own title, the slots shown without backgrounds.
        View missing = row(adapter, 0, 3);
        assertEquals("Old pill", text(missing, R.id.TextviewTitle));
        assertEquals(View.VISIBLE, resources(missing, R.id.imgday1)[0]);
        assertEquals(0, resources(missing, R.id.imgday1)[1]);
        // No medicine and no title: the prompt to add an as-needed dose, with no slots.
        View prompt = row(adapter, 0, 4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.addtonpuku),
                text(prompt, R.id.TextviewTitle));
        assertEquals(View.GONE, resources(prompt, R.id.imgday1)[0]);
    }
}
