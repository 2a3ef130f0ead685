/*
 * Shows rows from an ArrayList of MapRecord. Row counts and items come directly from that list.
 * getView inflates the layout only when no view is recycled and leaves all filling of the row to
 * the subclass's bindView.
 */
package cyrimex.geotest;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MapItemAdapter<T> extends BaseAdapter {

    protected int layoutId;
    protected Activity activity;
    /**
     * Holds the caller's list itself, not a copy, so additions made to that list count toward
     * getCount.
     */
    ArrayList<MapRecord> items;
    private final Class<T> itemClass;

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MapItemAdapter(Activity activity, Class itemClass, int listLayoutId, ArrayList<MapRecord> itemList) {
        this.itemClass = itemClass;
        this.layoutId = listLayoutId;
        this.activity = activity;
        items = itemList;
    }

    public int getCount() {
        return items.size();
    }

    public MapRecord getItemAt(int position) {
        // Throws IndexOutOfBoundsException for a position below 0 or at or past the list size.
        return items.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A reused view keeps whatever the previous bindView set, so the subclass has to overwrite
        // every field it fills.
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
    protected abstract void bindView(final View view, final MapRecord item, final int pos);
}
