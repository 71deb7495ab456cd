/*
 * Filters a FilterableAdapter's items by name. performFiltering builds a new list from the
 * adapter's full item set, and publishResults makes that list the adapter's shown items and
 * refreshes it.
 */
package unnamed;

import android.widget.Filter;

import java.util.ArrayList;

public class AdapterFilter extends Filter {
    FilterableAdapter adapter;
    public AdapterFilter(FilterableAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Filter calls this on a worker thread and calls publishResults on the UI thread, so only
        // publishResults changes what the adapter shows.
        FilterResults filterResults = new FilterResults();
        ArrayList<FilterItem> filterableItems = adapter.allItems;
        ArrayList<FilterItem> tempList=new ArrayList<FilterItem>();
        // Matching is a case-insensitive substring test: "ber" keeps "Berlin", and an empty
        // constraint keeps every item.
        String reference = ((String)constraint).toLowerCase();
        for(FilterItem item: filterableItems){
            if(item.name.toLowerCase().contains(reference)){
                tempList.add(item);
            }
        }
        filterResults.count = tempList.size();
        filterResults.values = tempList;
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (ArrayList<FilterItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}
