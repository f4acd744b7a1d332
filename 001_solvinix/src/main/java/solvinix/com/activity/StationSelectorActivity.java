package solvinix.com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sm.view.BaseActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import solvinix.com.R;
/**
 * Picks one of the stations the station board knows (SmApplication's big-screen station map);
 * the typed text narrows the list to names that contain it. The pick goes back as "station".
 */
public class StationSelectorActivity extends BaseActivity {

    ArrayList<String> stations = new ArrayList<>();
    ArrayList<String> shown = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_station_selector);

        stations.addAll(getApp().getBigStationHashMap().keySet());
        Collections.sort(stations, Collator.getInstance(Locale.CHINA));
        shown.addAll(stations);

        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);
        ListView lvStation = (ListView) findViewById(R.id.lv_station);
        lvStation.setAdapter(adapter);
        lvStation.setOnItemClickListener((parent, view, position, id) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("station", shown.get(position)));
            finish();
        });

        ((EditText) findViewById(R.id.ed_station)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                shown.clear();
                for (String station : stations) {
                    if (station.contains(text)) {
                        shown.add(station);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }
}
