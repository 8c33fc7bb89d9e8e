/*
 * Walks every group and child of the adapter in order, so the printout follows the list's own
 * order. Each group is expanded on the list before its header and rows are built. It asserts
 * nothing, so it passes whenever the activity starts and every view builds.
 */
package info.androidx.medicinecalenf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what MainActivity shows: each date, and
 * under it each row's title, contents and time. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The list is the content frame's first child, where setContentView placed it.
        ExpandableListView list = (ExpandableListView) content.getChildAt(0);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        System.out.println(activity.getTitle() + ": " + adapter.getGroupCount() + " dates this month");
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Expands the group on the list itself; the header is then built with isExpanded true
            // to match.
            list.expandGroup(group);
            View header = adapter.getGroupView(group, true, null, list);
            System.out.println(((TextView) header.findViewById(R.id.textgroup)).getText());
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, list);
                // A hidden field prints as nothing, and each shown one is followed by two spaces
                // as a separator.
                System.out.println("  " + shown(row, R.id.TextviewTitle) + shown(row, R.id.TextviewContents)
                        + shown(row, R.id.TextviewJikan));
            }
        }
    }

    private static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText() + "  " : "";
    }
}
