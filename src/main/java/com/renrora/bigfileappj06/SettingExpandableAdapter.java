/*
 * Feeds an ExpandableListView of settings from two parallel arrays: groupNames supplies one header
 * per group, and childItems[group][child] supplies each row's strings, with the title at index 0
 * and the summary at index 1. Group headers expand their own group each time they are bound, and
 * they are disabled. Child rows take their checkbox state from AppState.prefs. Only rows 0 to 2 of
 * group 0 are bound, to download3G, live3G and fcm.
 */
package com.renrora.bigfileappj06;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrora.app.state.AppState;

import java.util.HashMap;

public class SettingExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private int layout;

    private String[] groupNames;
    /**
     * Indexed as [group][child][field]. getChildView reads field 0 as the title and field 1 as the
     * summary, so each row needs at least two entries.
     */
    private String[][][] childItems;

    private LayoutInflater inflater;

    private HashMap<String, AsyncTask<String, Integer, Void>> pendingTasks = new HashMap<String, AsyncTask<String, Integer, Void>>();

    SharedPreferences prefs;

    public SettingExpandableAdapter(Context context, int layout, String[] groupNames, String[][][] childItems) {
        this.context = context;
        this.layout = layout;
        this.groupNames = groupNames;
        this.childItems = childItems;

        // The constructor needs an Activity as its context, because this cast fails for any other
        // Context.
        inflater = ((Activity)this.context).getLayoutInflater();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public String getGroupName(int groupPosition) {
        return this.groupNames[groupPosition];
    }

    public String[] getChildInfo(int groupPosition, int childPosition) {
        return this.childItems[groupPosition][childPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildInfo(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group. This fits hasStableIds returning true only
        // while the arrays keep their order.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView, ViewGroup parent) {

        // A fresh row is inflated on every call and childView is not reused, so each checkbox is
        // read again from preferences whenever its row is shown.
        View view = inflater.inflate(this.layout, parent, false);


        String[] item = getChildInfo(groupPosition, childPosition);

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(item[0]);

        TextView summary = (TextView)view.findViewById(R.id.summary);
        // An empty summary hides the TextView so the title stands alone. A null summary fails this
        // check and reaches setText instead.
        if("".equals(item[1])) {
            summary.setVisibility(View.GONE);
        }
        else {
            summary.setText(item[1]);
        }

        // The CheckBox must be the first child of the R.id.checkbox layout. Rows outside the three
        // cases below keep whatever checked state the layout gives them.
        LinearLayout checkboxLayout = (LinearLayout)view.findViewById(R.id.checkbox);

        if(groupPosition == 0 && childPosition == 0) {
            Log.v("SET", "down setting2");
            ((CheckBox)checkboxLayout.getChildAt(0)).setChecked(AppState.prefs.getBoolean("download3G", false));
        }
        else if(groupPosition == 0 && childPosition == 1) {
            Log.v("SET", "live setting2");
            ((CheckBox)checkboxLayout.getChildAt(0)).setChecked(AppState.prefs.getBoolean("live3G", false));
        }
        else if(groupPosition == 0 && childPosition == 2) {
            Log.v("SET", "push setting2");

            // When the stored default option is -1, "def" is written as 1 and the box is shown
            // checked. Otherwise the box mirrors fcm, which defaults to false. commit writes
            // synchronously, on the UI thread.
            if (AppState.prefStore.getDefaultOption() == -1) {
                SharedPreferences.Editor editor = AppState.prefs.edit();
                editor.putInt("def", 1);
                editor.commit();
                ((CheckBox) checkboxLayout.getChildAt(0)).setChecked(true);
            }
            else {
                ((CheckBox) checkboxLayout.getChildAt(0)).setChecked(AppState.prefs.getBoolean("fcm", false));
            }
        }

        return view;


    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of children in a group is the length of its inner array. A group index
        // outside childItems throws here.
        return this.childItems[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // If groupNames is null, the NullPointerException is caught and the list reports zero
        // groups.
        int count = 0;
        try {
            count = this.groupNames.length;
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View groupView, ViewGroup parent) {
        // Inflated with a null parent, so the layout parameters on the root of setting_group_row
        // are not applied.
        View view = inflater.inflate(R.layout.setting_group_row, null);

        TextView groupName = (TextView)view.findViewById(R.id.groupName);
        groupName.setText(getGroupName(groupPosition));

        ((ExpandableListView)parent).expandGroup(groupPosition);
        // The expandGroup call above runs on every bind, so the group is reopened whenever its
        // header is drawn. The header itself is marked non-clickable and disabled.
        view.setClickable(false);
        view.setEnabled(false);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
