/*
 * Feeds the side menu of an ExpandableListView. Groups come from mListDataHeader, and the children
 * of each group are looked up in mListDataChild using that group's model as the key. A group row
 * shows an expand icon only when it has children. Group and child rows both switch to a lighter
 * background when their model is checked. The setters swap the header list and the child map
 * without notifying the view.
 */
package eu.valritor.template.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.valritor.template.Model.ExpandedMenuModel;
import eu.valritor.template.Model.SubMenuItem;
import eu.valritor.template.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter del menu a destra
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExpandedMenuModel> mListDataHeader; // header titles
// child data in format of header title, child title
private HashMap<ExpandedMenuModel, List<SubMenuItem>> mListDataChild;
    /**
     * Kept so that the constructor can paint the whole list background in the same colour as
     * unchecked group rows.
     */
    ExpandableListView expandList;

    public ExpandableListAdapter(Context mContext, List<ExpandedMenuModel> mListDataHeader, HashMap<ExpandedMenuModel, List<SubMenuItem>> mListDataChild, ExpandableListView expandList ) {
        this.mContext = mContext;
        this.mListDataHeader = mListDataHeader;
        this.mListDataChild = mListDataChild;
        this.expandList = expandList;
        expandList.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));

    }


    @Override
    public int getGroupCount() {
        Log.d("GROUPCOUNT",String.valueOf(mListDataHeader.size()));
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group with no entry in the map reports zero children, so it shows as a leaf row
        // instead of failing.
        return mListDataChild.get(mListDataHeader.get(groupPosition))!=null ? mListDataChild.get(mListDataHeader.get(groupPosition)).size():0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This lookup has no null guard, so it relies on being asked only for child positions
        // below getChildrenCount, which is 0 for groups without an entry.
        Log.d("CHILD",mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).toString());
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and change whenever the lists are replaced, which matches
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public  List<ExpandedMenuModel> getmListDataHeader () {

        return this.mListDataHeader;
    }

    /**
     * Children are found by the group models as keys, so replacing the groups without a matching
     * child map leaves the new groups with no children; update both, then call
     * notifyDataSetChanged.
     */
    public void setmListDataHeader(List<ExpandedMenuModel> rs) {

        this.mListDataHeader = rs;
    }

    public HashMap<ExpandedMenuModel, List<SubMenuItem>>  getmListDataChild () {

        return this.mListDataChild;

    }

    public void setmListDataChild(HashMap<ExpandedMenuModel, List<SubMenuItem>> ls) {

        this.mListDataChild = ls;

    }
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandedMenuModel modelMenu = mListDataHeader.get(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group rows are recycled, and everything below is set on every bind so that a reused
            // row keeps no icon or colour from its previous group.
            convertView = infalInflater.inflate(R.layout.listheader, null);
        }
        TextView lblListHeader = convertView
                .findViewById(R.id.submenu);
        ImageView imgIcon = convertView
                .findViewById(R.id.img_expand);
        List<SubMenuItem> rs=mListDataChild.get(mListDataHeader.get(groupPosition));
        // The expand arrow shows only for groups with at least one child; a missing entry and an
        // empty list both hide it.
        if (rs!=null){
            int _sottomenu_size= rs.size();
            if (_sottomenu_size>0){
                imgIcon.setVisibility(View.VISIBLE);

            }else{
                imgIcon.setVisibility(View.GONE);

            }

        }else{
            imgIcon.setVisibility(View.GONE);

        }
        // Checked groups get the light colour, and unchecked ones get the primary colour that also
        // fills the list background.
        if(modelMenu.isChecked()){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
        }else{
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }


        lblListHeader.setTypeface(null, Typeface.NORMAL);

        lblListHeader.setTextSize(14);
        lblListHeader.setTextColor(Color.parseColor("#ffffff"));
        lblListHeader.setText(modelMenu.getIconName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SubMenuItem model = (SubMenuItem) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        
        convertView = infalInflater.inflate(R.layout.list_submenu, null);
        }
        TextView sub = convertView
                .findViewById(R.id.submenu);
        sub.setText(model.getName());
        sub.setTextSize(14);
        sub.setTextColor(Color.parseColor("#ffffff"));
        if(model.isChecked()){
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryLight));
        }else{
            // Unchecked children use the dark colour, which sets them apart from unchecked groups.
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and clicked.
        return true;
    }
}
