package info.androidx.medicinecalenf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.androidx.medicinecalenf.db.Medicine;
import info.androidx.medicinecalenf.db.MedicineDao;
import info.androidx.medicinecalenf.db.Todo;
import info.androidx.medicinecalenf.util.UtilString;

import java.util.ArrayList;

public class TodoMonthListAdapter extends BaseExpandableListAdapter{
    private ArrayList<String> groups;
    private ArrayList<ArrayList<Todo>> children;
    private Context context;

    private int mviewWidth =0;
    private int mviewHeight =0;
    private MedicineDao mMedicineDao;
    private SharedPreferences sharedPreferences;

    public TodoMonthListAdapter(Context context, ArrayList<String> groups
            , ArrayList<ArrayList<Todo>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
        mviewWidth = disp.getWidth();
        mviewHeight = disp.getHeight();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs with the default preferences before the adapter is used, so the
        // FuncApp.mIsMedicineName value read in getChildView follows these preferences.
        FuncApp.getSharedPreferences(sharedPreferences,this.context);

        //ReadDB
        mMedicineDao = new MedicineDao(context);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Todo child = (Todo)getChild(groupPosition, childPosition);
        //レイアウト設定
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandrow2, null);
        }
        TextView text1 = convertView.findViewById(R.id.TextviewTitle);
        TextView textJikan = convertView.findViewById(R.id.TextviewJikan);
        ImageView imgday1 = convertView.findViewById(R.id.imgday1);
        ImageView imgday2 = convertView.findViewById(R.id.imgday2);
        ImageView imgday3 = convertView.findViewById(R.id.imgday3);
        ImageView imgday4 = convertView.findViewById(R.id.imgday4);
        // A recycled convertView may still hold GONE views or cleared images from another row, so
        // every slot and the time text are reset before this row's data is applied.
        imgday1.setVisibility(View.VISIBLE);
        imgday2.setVisibility(View.VISIBLE);
        imgday3.setVisibility(View.VISIBLE);
        imgday4.setVisibility(View.VISIBLE);

        textJikan.setVisibility(View.GONE);

        TextView textContents = convertView.findViewById(R.id.TextviewContents);
        // The concatenation is empty only when all three comments are empty, which hides the
        // contents line.
        String strContents = child.getCommenta() + child.getCommentb() + child.getCommentc();
        if (strContents.equals("")) {
            textContents.setVisibility(View.GONE);
        } else {
            textContents.setVisibility(View.VISIBLE);
            // Joins only the non-empty comments with "/"; for example a="A", b="", c="C" gives
            // "A/C" because b is skipped and c gets a separator.
            CharSequence strbuf = child.getCommenta();
            if (!child.getCommentb().equals("")) {
                if (!strbuf.equals("")) strbuf = strbuf + "/";
                strbuf = strbuf + child.getCommentb();
            }
            if (!child.getCommentc().equals("")) {
                if (!strbuf.equals("")) strbuf = strbuf + "/";
                strbuf = strbuf + child.getCommentc();
            }
            // Newlines become spaces so multi-line comments show as a single line.
            textContents.setText(strbuf.toString().replaceAll("\n"," "));
        }


        Medicine medicine = mMedicineDao.load(child.getIdmedicine());
        // Every slot starts with its day background; the checks below clear the ones the medicine
        // does not use.
        imgday1.setBackgroundResource(R.drawable.day1);
        imgday2.setBackgroundResource(R.drawable.day2);
        imgday3.setBackgroundResource(R.drawable.day3);
        imgday4.setBackgroundResource(R.drawable.day4);
        if (medicine != null) {
            String strtitle = medicine.getTitle();
            if (FuncApp.mIsMedicineName) {
                //薬優先の場合はtodoのタイトルがあればその値を使う
                if (child.getTitle().equals("")) {
                    strtitle = UtilString.replaceHtmlToString(medicine.getTitle());
                } else {
                    strtitle = UtilString.replaceHtmlToString(child.getTitle());
                }
            } else {
                //薬優先でない場合薬のタイトルを使う
                strtitle = UtilString.replaceHtmlToString(medicine.getTitle());
            }
            text1.setText(strtitle);

            // A slot keeps its background only when the medicine's matching day flag is exactly
            // "Y"; for example daya "Y" and dayb "N" keeps slot 1's background and clears slot
            // 2's.
            if (!medicine.getDaya().equals("Y")) {
                imgday1.setBackgroundResource(0);
            }
            if (!medicine.getDayb().equals("Y")) {
                imgday2.setBackgroundResource(0);
            }
            if (!medicine.getDayc().equals("Y")) {
                imgday3.setBackgroundResource(0);
            }
            if (!medicine.getDayd().equals("Y")) {
                imgday4.setBackgroundResource(0);
            }
            if (medicine.getTonpuku().equals("Y")) {
                textJikan.setVisibility(View.VISIBLE);
                textJikan.setText(child.getJikana());
                imgday2.setVisibility(View.GONE);
                imgday3.setVisibility(View.GONE);
                imgday4.setVisibility(View.GONE);
            }
        } else {
            // Without a medicine no slot backgrounds apply; the check images below still show.
            imgday1.setBackgroundResource(0);
            imgday2.setBackgroundResource(0);
            imgday3.setBackgroundResource(0);
            imgday4.setBackgroundResource(0);
            //薬のIDがない場合
            if (child.getTitle().equals("")) {
                text1.setText(context.getText(R.string.addtonpuku));
                imgday1.setVisibility(View.GONE);
                imgday2.setVisibility(View.GONE);
                imgday3.setVisibility(View.GONE);
                imgday4.setVisibility(View.GONE);
            } else {
                text1.setText(child.getTitle());
            }
        }

        //checka
        imgday1.setImageResource(getCheckImageId(child.getChecka()));
        //checkb
        imgday2.setImageResource(getCheckImageId(child.getCheckb()));
        //checkc
        imgday3.setImageResource(getCheckImageId(child.getCheckc()));
        //checkd
        imgday4.setImageResource(getCheckImageId(child.getCheckd()));

        return convertView;
    }

    /**
     * Maps a check value to its result image: "1", "2" and "3" give result1 to result3, and any
     * other value, including "", gives 0, which leaves the slot without a result image.
     */
    private int getCheckImageId(String strCheck) {
        int rtnid = 0;
        if (strCheck.equals("1")) {
           rtnid = R.drawable.result1;
        } else if (strCheck.equals("2")) {
            rtnid = R.drawable.result2;
        } else if (strCheck.equals("3")) {
            rtnid = R.drawable.result3;
        }
        return rtnid;
    }

    public int getChildrenCount(int groupPosition) {
        //子要素の数を返します
        return children.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        //グループを返します
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        //グループ数を返すようにします
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        //グループの一意のIDを返します
        return groupPosition;
    }

    /**
     * Group rows use the expandrow1 layout and show the group string as it is.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //GroupViewを返します
        String group = (String)getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandrow1, null);
        }
        TextView textView = convertView.findViewById(R.id.textgroup);
        textView.setText(group);
        return convertView;
    }

    public boolean hasStableIds() {
        //子要素と親要素がIDを一意に持つときはtrueを返すようにします
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //子要素が選択可能のときはtrueを返すようにします
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Turns HTML into styled text, loading each img tag's source as a drawable from this app's
     * resources.
     */
    private CharSequence changeHtml(String str) {
        return Html.fromHtml(str, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The img source is read as a drawable resource name in this package; an unknown
                // name gives id 0, for which getDrawable throws Resources.NotFoundException.
                Integer id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                Drawable icon = context.getResources().getDrawable(id);
                // The bounds are set to the drawable's intrinsic size so the image has a size to
                // draw at inside the text.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                return icon;
            }
        }, null);
    }
}
