package solvinix.com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Train-number suggestions: the numbers that contain the typed text (any letter case), in the
 * order of the list given.
 */
public class CCFilterAdapter<T> extends ArrayAdapter<T> {

    private final List<T> all;
    private Filter filter;

    public CCFilterAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, new ArrayList<T>(objects));
        all = new ArrayList<T>(objects);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String key = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.US);
                    ArrayList<T> found = new ArrayList<T>();
                    for (T item : all) {
                        if (!key.isEmpty() && String.valueOf(item).toUpperCase(Locale.US).contains(key)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
