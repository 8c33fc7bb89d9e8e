package info.androidx.medicinecalenf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import info.androidx.medicinecalenf.db.Todo;
import info.androidx.medicinecalenf.db.TodoDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** This month's dose rows, one group per date; starts the chain of TodoReceiver's sweeps. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> groups = new ArrayList<String>();
        ArrayList<ArrayList<Todo>> children = new ArrayList<ArrayList<Todo>>();
        String[] key = {new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date()) + "%"};
        for (Todo todo : new TodoDao(this).list("hiduke like ?", key, "hiduke,_id")) {
            if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(todo.getHiduke())) {
                groups.add(todo.getHiduke());
                children.add(new ArrayList<Todo>());
            }
            children.get(children.size() - 1).add(todo);
        }
        ExpandableListView listView = new ExpandableListView(this);
        listView.setAdapter(new TodoMonthListAdapter(this, groups, children));
        setContentView(listView);

        // The same sweep intent that TodoReceiver books at its end, due now: the alarm's delivery
        // starts the sweeps, and each sweep books the next.
        Intent intent = new Intent(getApplicationContext(), TodoReceiver.class);
        intent.setType("1");
        PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pending);
    }
}
