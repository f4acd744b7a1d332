/*
 * Lets the user pick up to three seat classes. The caller passes the current picks in the intent
 * extra "selectdSeats". That same list is edited in place and returned under the same key with
 * RESULT_OK when the title bar's right button is pressed. Each SeatViewInfo ties a toggle panel to
 * its label and seat name. After a change, the three label panels at the top are redrawn from the
 * shared list, and on load or removal the toggle panels' selected state is too.
 */
package solvinix.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

import solvinix.com.R;
import solvinix.com.pojo.SeatViewInfo;

//坐席选择器
public class ActivityQPSeatTypeSelector extends BaseActivity implements View.OnClickListener {
	TitleBarView titleBarView;
	ArrayList<String> selectedTrainTypes;
	/**
	 * Parallel arrays: index i of each names the panel and text view of the i-th chosen seat, so
	 * both must keep the same length, which caps how many picks are shown.
	 */
	int[] selectedSiteIds = { R.id.pnl_traintype_1, R.id.pnl_traintype_2,
			R.id.pnl_traintype_3 };
	int[] selectedSiteTitleIds = { R.id.tv_train_type_1,
			R.id.tv_train_type_2, R.id.tv_train_type_3 };
	
	/**
	 * The names here are the values stored in the selection list and matched by string equality,
	 * so they must match what callers put in "selectdSeats".
	 */
	SeatViewInfo []views={
			new SeatViewInfo(R.id.pnl_site_yz, R.id.tv_seat_1, "硬座"),
			new SeatViewInfo(R.id.pnl_site_yw, R.id.tv_seat_2, "硬卧"),
			new SeatViewInfo(R.id.pnl_site_ed, R.id.tv_seat_3, "二等"),
			new SeatViewInfo(R.id.pnl_site_rw, R.id.tv_seat_4, "软卧"),
			new SeatViewInfo(R.id.pnl_site_yd, R.id.tv_seat_5, "一等"),
			new SeatViewInfo(R.id.pnl_site_dw, R.id.tv_seat_6, "动卧"),
			new SeatViewInfo(R.id.pnl_site_wz, R.id.tv_seat_7, "无座"),
			new SeatViewInfo(R.id.pnl_site_qt, R.id.tv_seat_8, "其他") };

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qp_seattype_selector);

		iniViews();
	}

	public void iniViews() {
		titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		titleBarView.setLeftText("席别选择");
		titleBarView.getRightImageButton().setImageButton(0, "完成", this);
		
		for(int i=0;i<this.views.length;i++){
			((TextView) findViewById(views[i].getChildId()))
			.setText(views[i].getName());
		}

		// The caller must supply this extra, since the list is used directly and sizes are read
		// from it without a null check.
		setSelectedTrainTypes(getIntent().getStringArrayListExtra(
				"selectdSeats"));
		showSelectedTrainLables(getSelectedTrainTypes());

		showSelectedTrain(getSelectedTrainTypes());
	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The selection list is handed back as is, so removals and additions made while this
		// screen was open are what the caller receives.
		case R.id.pnl_btn_rigth: {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("selectdSeats",
					getSelectedTrainTypes());
			setResult(RESULT_OK, intent);
			finish();
		}
		}
	}

	/**
	 * Toggles the tapped panel: a selected panel is deselected and its first matching name is
	 * removed from the list; an unselected one is selected and its name appended. When three are
	 * already chosen, the new name overwrites the third slot, e.g. [硬座, 硬卧, 二等] plus 软卧 gives [硬座,
	 * 硬卧, 软卧].
	 */
	public void onTraintypeClick(View v) {
		int count = getSelectedTrainTypes().size();
		SeatViewInfo currentViewInfo=null;
		for(int i=0;i<this.views.length;i++){
			currentViewInfo=this.views[i];
			if(v.getId()==currentViewInfo.getParentId()){
				if (v.isSelected()) {
					v.setSelected(false);
					// count was read before any change, and the break right after the removal
					// stops the loop before it reads past the shortened list.
					for (int j = 0; j < count; j++) {
						if (currentViewInfo.getName().equals(getSelectedTrainTypes()
								.get(j))) {
							getSelectedTrainTypes().remove(j);
							break;
						}
					}
				} else {
					v.setSelected(true);
					currentViewInfo=views[this.getViewInfoIndex(v.getId())];
					if (count >= 3) {
						getSelectedTrainTypes().set(2, currentViewInfo.getName());
					} else {
						getSelectedTrainTypes().add(currentViewInfo.getName());
					}
				}
			}
		}
		
		showSelectedTrainLables(getSelectedTrainTypes());
	}
	
	
	/**
	 * Linear search for the entry whose panel id equals id; returns -1 when no panel matches.
	 */
	private int getViewInfoIndex(int id){
		int index=-1;
		SeatViewInfo currentViewInfo=null;
		for(int i=0;i<this.views.length;i++){
			currentViewInfo=this.views[i];
			if(id==currentViewInfo.getParentId()){
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * The tag is the list index set by showSelectedTrainLables, so removing at it drops the
	 * matching chip, and both views are redrawn so the toggle panel is deselected too.
	 */
	public void onRemoveTrainTypeClick(View v) {
		final int index = (Integer) v.getTag();
		getSelectedTrainTypes().remove(index);
		showSelectedTrainLables(getSelectedTrainTypes());
		showSelectedTrain(getSelectedTrainTypes());

	}

	/**
	 * Shows one panel per chosen name, up to the panel count, and hides the rest with INVISIBLE so
	 * they keep their space; each shown panel's tag is its index for the remove handler.
	 */
	public void showSelectedTrainLables(ArrayList<String> selectedTrainTypes) {
		for (int i = 0; i < selectedSiteIds.length; i++) {
			if (i < selectedTrainTypes.size()) {
				findViewById(selectedSiteIds[i]).setVisibility(View.VISIBLE);
				findViewById(selectedSiteIds[i]).setTag(i);
				((TextView) findViewById(selectedSiteTitleIds[i]))
						.setText(selectedTrainTypes.get(i));
			} else {
				findViewById(selectedSiteIds[i]).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Builds a set of chosen names so each panel's selected state is a single lookup; duplicate
	 * names collapse into one key.
	 */
	public void showSelectedTrain(ArrayList<String> selectedTrainTypes) {
		HashMap<String, Object> hmTrainTypes = new HashMap<String, Object>();
		for (int i = 0; i < selectedTrainTypes.size(); i++) {
			hmTrainTypes.put(selectedTrainTypes.get(i), null);
		}
		for(int i=0;i<this.views.length;i++){
			if (hmTrainTypes.containsKey(this.views[i].getName())) {
				findViewById(this.views[i].getParentId()).setSelected(true);
			} else {
				findViewById(this.views[i].getParentId()).setSelected(false);
			}
		}
	}

	/**
	 * Maps a panel id to the same seat name held in views, returning an empty string for any other
	 * id.
	 */
	public String getTrainTypeDiscri(int id) {
		String discri = "";
		switch (id) {
		case R.id.pnl_site_yz:
			discri = "硬座";
			break;
		case R.id.pnl_site_yw:
			discri = "硬卧";
			break;
		case R.id.pnl_site_ed:
			discri = "二等";
			break;
		case R.id.pnl_site_rw:
			discri = "软卧";
			break;
		case R.id.pnl_site_yd:
			discri = "一等";
			break;
		case R.id.pnl_site_dw:
			discri = "动卧";
			break;
		case R.id.pnl_site_wz:
			discri = "无座";
			break;
		case R.id.pnl_site_qt:
			discri = "其他";
			break;
		}
		return discri;
	}

	public ArrayList<String> getSelectedTrainTypes() {
		return selectedTrainTypes;
	}

	public void setSelectedTrainTypes(ArrayList<String> selectedTrainTypes) {
		this.selectedTrainTypes = selectedTrainTypes;
	}
}
