/*
 * Lets the user tick entries from a key/value list passed in as JSON and returns the chosen keys
 * to the caller. init turns the "list" extra into KeyValueType items, marks those whose key
 * appears in the "selected" extra, and shows them through DDJAdapter. Tapping a row toggles one
 * item, while the select-all and invert buttons change every item. Confirm sends the ticked keys
 * back as a JSON array in the "selected" result extra, and will not finish with none ticked.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.sm.utils.JSONFactory;
import com.sm.view.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.DDJAdapter;
import solvinix.com.pojo.general.KeyValueType;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.Common;

public class DDJFilterActivity extends BaseActivity implements  View.OnClickListener{
	ListView listView;
	ArrayList<KeyValueType> list;
	ArrayList<String> selected;
	ArrayList<KeyValueTypeSelectable> arrayList;
	DDJAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddj_filter);
		init();
	}
	public void init(){
		final JSONArray jsonList = JSONFactory.safeParseJSONArray(getIntent().getStringExtra("list"));
		for (int i = 0; i <jsonList.length() ; i++) {
			JSONObject jsonItem = jsonList.optJSONObject(i);
			getList().add(new KeyValueType(jsonItem));
		}
		final JSONArray jsonSelected = JSONFactory.safeParseJSONArray(getIntent().getStringExtra("selected"));
		for (int i = 0; i <jsonSelected.length() ; i++) {
			getSelected().add(jsonSelected.optString(i));
		}
		for (int i = 0; i <getList().size() ; i++) {
			KeyValueType keyValueType = getList().get(i);
			// Pre-selection matches on key with a linear contains; for example keys A, B, C with
			// selected ["B"] start with only B ticked.
			getArrayList().add(new KeyValueTypeSelectable(keyValueType,getSelected().contains(keyValueType.getKey())));
		}
		listView = (ListView)findViewById(R.id.listview);
		adapter = new DDJAdapter(getContext(),getArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Toggles the tapped row's flag in the backing list, then redraws the list.
			getArrayList().get(position).setSelected(!getArrayList().get(position).isSelected());
			adapter.notifyDataSetChanged();
		});
	}
	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_qx:{
			for (int i = 0; i < getArrayList().size(); i++) {
				getArrayList().get(i).setSelected(true);
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.lyt_fx: {
			for (int i = 0; i < getArrayList().size(); i++) {
				// Inverts each item; with only B ticked, A and C become ticked and B does not.
				getArrayList().get(i).setSelected(!getArrayList().get(i).isSelected());
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.lyt_confirm:{
			final JSONArray jsonArray = new JSONArray();
			for(KeyValueTypeSelectable keyValueTypeSelectable: getArrayList()){
				if(keyValueTypeSelectable.isSelected()){
                    jsonArray.put(keyValueTypeSelectable.getKey());
				}
			}
			// An empty choice shows a prompt and keeps the screen open; otherwise the keys go back
			// in list order, for example ["A","C"], with RESULT_OK.
			if(jsonArray.length() > 0){
				setResult(RESULT_OK, Common.nIntent("selected",jsonArray.toString()));
				finish();
			} else {
                Common.showDialog(getContext(), "提示", "请至少选择一个但当局");
			}
			break;
		}
		}
	}
	/**
	 * Each getter creates its list on first use, so callers never see null, even before init runs.
	 */
	public ArrayList<KeyValueType> getList() {
		if(list == null){
			list = new ArrayList<KeyValueType>();
		}
		return list;
	}
	public void setList(ArrayList<KeyValueType> list) {
		this.list = list;
	}
	public ArrayList<String> getSelected() {
		if(selected == null){
			selected = new ArrayList<String>();
		}
		return selected;
	}
	public void setSelected(ArrayList<String> selected) {
		this.selected = selected;
	}
	public ArrayList<KeyValueTypeSelectable> getArrayList() {
		if(arrayList == null){
			arrayList = new ArrayList<KeyValueTypeSelectable>();
		}
		return arrayList;
	}
	public void setArrayList(ArrayList<KeyValueTypeSelectable> arrayList) {
		this.arrayList = arrayList;
	}
	private Handler handler = new Handler(Looper.myLooper()){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}

	};
}
