package solvinix.com.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Station suggestions: filtered by the typed name part, or by the start of the station code (its
 * pinyin letters) when the input begins with a letter. pyS/pyE give, per letter a..z, the first and
 * last index of the codes that start with it (-1 when none), so only that range is searched.
 */
public class CityAdapter extends ArrayAdapter<String> {

    /** name of the day-offset parameter of the left-ticket query */
    public static String dayParams = "day";

    private final List<String> hz;
    private final List<String> zm;
    private final short[] pyS;
    private final short[] pyE;
    private Filter filter;

    public CityAdapter(Context context, int resource, List<String> hz, List<String> zm, short[] pyS, short[] pyE) {
        super(context, resource, new ArrayList<String>());
        this.hz = hz;
        this.zm = zm;
        this.pyS = pyS;
        this.pyE = pyE;
    }

    /**
     * The names matching the input, in the order of the data.
     */
    ArrayList<String> match(String input) {
        ArrayList<String> names = new ArrayList<>();
        String key = input.trim().toLowerCase(Locale.US);
        if (key.length() == 0) {
            return names;
        }
        char c = key.charAt(0);
        if (c >= 'a' && c <= 'z') {
            int letter = c - 'a';
            if (letter >= pyS.length || pyS[letter] < 0) {
                return names;
            }
            for (int i = pyS[letter]; i <= pyE[letter] && i < zm.size(); i++) {
                if (zm.get(i).trim().startsWith(key) && !names.contains(hz.get(i))) {
                    names.add(hz.get(i));
                }
            }
        } else {
            for (String name : hz) {
                if (name.contains(key) && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<String> names = match(constraint == null ? "" : constraint.toString());
                    FilterResults results = new FilterResults();
                    results.values = names;
                    results.count = names.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<String>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
