/*
 * Shows rows from an ArrayList of ReportItem. getCount and getItemAt read the list directly.
 * getView inflates the row layout only when no recycled view is supplied, then passes the row, its
 * item and its position to the subclass's bindView.
 */
package cyrimex.geotest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Generic BaseAdapter over ReportItem rows. T does not change the item type, and bindView fills each
 * row.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected int layoutId;
    protected Activity activity;
    /**
     * The constructor keeps the caller's list reference rather than a copy, so later changes to
     * that list show up after notifyDataSetChanged.
     */
    ArrayList<ReportItem> items;
    private final Class<T> itemClass;

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ItemListAdapter(Activity activity, Class itemClass, int listLayoutId, ArrayList<ReportItem> itemList) {
        this.itemClass = itemClass;
        this.layoutId = listLayoutId;
        this.activity = activity;
        items = itemList;
    }

    public int getCount() {
        return items.size();
    }

    public ReportItem getItemAt(int position) {
        // A position outside 0 to getCount() minus 1 throws IndexOutOfBoundsException, as
        // ArrayList.get does.
        return items.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row already has this layout, so bindView must set every field it uses or the
        // old row's values remain.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(layoutId,parent,false);
        }
        bindView(view, getItemAt(position), position);
        return view;
    }

    /**
     * Bind the data with the layout of the cells
     */
    protected abstract void bindView(final View view, final ReportItem item, final int pos);
}
