/*
 * Supplies the rows for a list of choice items. addItem appends to an in-memory list and tells any
 * attached list view to refresh. getView inflates a row layout and shows the item's file name.
 * Each row's view type is 1 if its position is in a set of checked positions and 0 otherwise.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import common.ChoiceItem;
import res.LayoutIds;
import res.ViewIds;

public class ChoiceAdapter  extends BaseAdapter {
    
    private List<ChoiceItem> items = new ArrayList<ChoiceItem>();

    /**
     * Positions held here get view type 1 in getItemViewType; the TreeSet keeps each position at
     * most once.
     */
    private TreeSet<Integer> checkedPositions = new TreeSet<Integer>();

    private LayoutInflater inflater;
    
    private final Context context;

    public ChoiceAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void addItem(ChoiceItem item) {
        items.add(item);
        // Makes an attached ListView ask again for getCount and rebuild its rows; ChoiceDialog's
        // createAdapter calls this once per item.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return checkedPositions.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ChoiceItem item = items.get(position);
        
        // A new row is inflated on every call. Passing parent with false takes the layout params
        // from the parent without attaching the row, since the ListView attaches it.
        View view = inflater.inflate(LayoutIds.choiceItem, parent, false);

        TextView textView = (TextView) view.findViewById(ViewIds.itemText);
        textView.setText(item.getFileName());

        return view;
    }
}
