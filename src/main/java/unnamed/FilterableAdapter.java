/*
 * Adapts FilterItem rows, built from parallel lists of names, counts and keys, for display and
 * name filtering. allItems keeps the full set, while filteredItems holds what getCount, getItem
 * and getView show. AdapterFilter replaces filteredItems, and resetFilter points it back at
 * allItems.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterableAdapter extends ArrayAdapter {
    public ArrayList<FilterItem> allItems = new ArrayList<FilterItem>();
    ArrayList<FilterItem> filteredItems = new ArrayList<>();
    Context context;
    int layoutRes;
    int itemLayoutRes;
    public FilterableAdapter(Context context, int layoutResource, ArrayList<String> cities, ArrayList<String> userCounts, ArrayList<String> keys) {
        super(context, layoutResource);
        FilterItem fi;
        // The three lists are read at the same index i, so userCounts and keys must be at least as
        // long as cities; element i of each forms one item.
        for (int i = 0; i < cities.size(); i++) {
            fi = new FilterItem(cities.get(i), userCounts.get(i), keys.get(i));
            allItems.add(fi);
        }
        // filteredItems starts as the same list object as allItems, so every item shows until a
        // filter runs.
        filteredItems = allItems;
        this.context = context;
        this.layoutRes = layoutResource;
        itemLayoutRes = layoutResource;
    }

    public FilterItem getFilteredItem( int position){
        return filteredItems.get(position);
    }

    // falls back to the first item when no key matches
    public FilterItem findByKey(String key){
        for (FilterItem item: allItems){
            if (item.key.equals(key)){
                return item;
            }
        }
        // With an empty allItems, this get(0) throws IndexOutOfBoundsException.
        return allItems.get(0);
    }

    public void resetFilter(){
        filteredItems = allItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Each call creates a new AdapterFilter bound to this adapter.
        return new AdapterFilter(this);
    }

    @Override
    public Object getItem(int position) {
        return getFilteredItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // context is cast to Activity to get its inflater, so the adapter must be built with
            // an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(itemLayoutRes, parent, false);
        }
        TextView cityNameTV = (TextView) convertView.findViewById(R.id.name);
        TextView userCountTV = (TextView) convertView.findViewById(R.id.count);
        cityNameTV.setText(filteredItems.get(position).name);
        // Example: an item with count 12 shows "12", a space, then the localized users word.
        userCountTV.setText(filteredItems.get(position).count+" "+ LocalizedStrings.users);
        return convertView;

    }

}
