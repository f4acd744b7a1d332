/*
 * Lets the user choose up to three seat types and hands the choice back to the caller. The
 * starting list comes in the "selectdSeats" extra and is edited in place as panels are tapped. The
 * same list object is returned under that key with RESULT_OK when the title bar's right button is
 * pressed. Two views are kept in step with the list: the eight seat panels through their selected
 * state, and three label slots through their text and visibility.
 */
package solvinix.com.activity.l12306.qiangpiao;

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

public class ActivityQPSeatTypeSelector extends BaseActivity implements View.OnClickListener {

	TitleBarView titleBarView;

	ArrayList<String> selectedTrainTypes;
	// 显示选择结果的视图ID
	int[] selectedSiteIds = {
		R.id.pnl_traintype_1, R.id.pnl_traintype_2, R.id.pnl_traintype_3
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qp_seattype_selector);
		iniViews();
	}

	/**
	 * Panel texts come from views; then the incoming list is stored and both the labels and the
	 * panel states are drawn from it, so the extra must be present because size() is called on it.
	 */
	public void iniViews() {
		this.titleBarView = (TitleBarView) findViewById(R.id.tb_view);
		this.titleBarView.setLeftText("席别选择");

		// Passing this as the listener routes the tap to onClick.
		this.titleBarView.getRightImageButton().setImageButton(0, "完成", this);

		for (int i = 0; i < views.length; i++) {
			((TextView) findViewById(views[i].getChildId())).setText(views[i].getName());
		}

		setSelectedTrainTypes(getIntent().getStringArrayListExtra("selectdSeats"));
		showSelectedTrainLables(getSelectedTrainTypes());
		showSelectedTrain(getSelectedTrainTypes());
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// The list sent back is the instance received in iniViews, after all in-place edits.
			case R.id.pnl_btn_rigth:
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectdSeats", getSelectedTrainTypes());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Text views inside each slot, parallel by index to selectedSiteIds.
	 */
	int[] selectedSiteTitleIds = {
		R.id.tv_train_type_1, R.id.tv_train_type_2, R.id.tv_train_type_3
	};

	/**
	 * Toggles the tapped panel: a selected panel is deselected and its first matching name
	 * removed; an unselected one is selected and its name appended. Only the labels are redrawn
	 * afterwards.
	 */
	public void onTraintypeClick(View v) {
		int selectedTrainsCount = getSelectedTrainTypes().size();
		for (int i = 0; i < views.length; i++) {
			final SeatViewInfo info = views[i];

			if (v.getId() == info.getParentId()) {
				if (v.isSelected()) {
					v.setSelected(false);
					for (int j = 0; j < selectedTrainsCount; j++) {
						if (info.getName().equals(getSelectedTrainTypes().get(j))) {
							getSelectedTrainTypes().remove(j);
							break;
						}
					}
				} else {
					v.setSelected(true);

					// The panel's id already matched info, so this lookup yields i again.
					final int index = getViewInfoIndex(v.getId());
					final SeatViewInfo selectedInfo = views[index];
					// With three already chosen the list does not grow; the new pick overwrites
					// index 2, e.g. [A, B, C] plus D gives [A, B, D].
					if (selectedTrainsCount >= 3) {
						getSelectedTrainTypes().set(2, selectedInfo.getName());
					} else {
						getSelectedTrainTypes().add(selectedInfo.getName());
					}
				}
			}
		}
		showSelectedTrainLables(getSelectedTrainTypes());
	}

	/**
	 * Linear search by parent panel id; -1 when no panel matches.
	 */
	private int getViewInfoIndex(int id) {
		for (int i = 0; i < views.length; i++) {
			if (id == views[i].getParentId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The tag is the list position written by showSelectedTrainLables; unboxed to int so remove
	 * picks by index. Later entries shift left, e.g. removing 0 from [A, B, C] shows B and C in
	 * slots 0 and 1, and the panels are redrawn so the removed type's panel is deselected.
	 */
	public void onRemoveTrainTypeClick(View view) {
		final int tag = (Integer) view.getTag();

		getSelectedTrainTypes().remove(tag);
		showSelectedTrainLables(getSelectedTrainTypes());

		showSelectedTrain(getSelectedTrainTypes());
	}

	/**
	 * Entries beyond three are never shown; unused slots are made INVISIBLE, so they keep their
	 * layout space.
	 */
	public void showSelectedTrainLables(ArrayList<String> list) {
		for (int i = 0; i < selectedSiteIds.length; i++) {
			if (i < list.size()) {
				findViewById(selectedSiteIds[i]).setVisibility(View.VISIBLE);
				findViewById(selectedSiteIds[i]).setTag(i);
				((TextView) findViewById(selectedSiteTitleIds[i])).setText(list.get(i));
			} else {
				findViewById(selectedSiteIds[i]).setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showSelectedTrain(ArrayList<String> list) {
		// The map serves only as a set of chosen names; an empty list deselects every panel.
		HashMap<String, SeatViewInfo> map = new HashMap<String, SeatViewInfo>();
		for (int i = 0; i < list.size(); i++) {
			map.put(list.get(i), null);
		}

		for (int i = 0; i < views.length; i++) {
			if (map.containsKey(views[i].getName())) {
				findViewById(views[i].getParentId()).setSelected(true);
			} else {
				findViewById(views[i].getParentId()).setSelected(false);
			}
		}
	}

	// 各席别的视图信息
	SeatViewInfo[] views = {
		new SeatViewInfo(R.id.pnl_site_yz, R.id.tv_seat_1, "硬座"),
		new SeatViewInfo(R.id.pnl_site_yw, R.id.tv_seat_2, "硬卧"),
		new SeatViewInfo(R.id.pnl_site_ed, R.id.tv_seat_3, "二等"),
		new SeatViewInfo(R.id.pnl_site_rw, R.id.tv_seat_4, "软卧"),
		new SeatViewInfo(R.id.pnl_site_yd, R.id.tv_seat_5, "一等"),
		new SeatViewInfo(R.id.pnl_site_dw, R.id.tv_seat_6, "动卧"),
		new SeatViewInfo(R.id.pnl_site_wz, R.id.tv_seat_7, "无座"),
		new SeatViewInfo(R.id.pnl_site_qt, R.id.tv_seat_8, "其他"),
	};

	public ArrayList<String> getSelectedTrainTypes() {
		return selectedTrainTypes;
	}

	public void setSelectedTrainTypes(ArrayList<String> selectedTrains) {
		this.selectedTrainTypes = selectedTrains;
	}

	/**
	 * Maps a panel id to the same name that views holds for it; any other id returns the initial
	 * name.
	 */
	public String getTrainTypeDiscri(int id) {
		String name = "";
		switch (id) {
			case R.id.pnl_site_yz:name = "硬座";break;
			case R.id.pnl_site_yw:name = "硬卧";break;
			case R.id.pnl_site_ed:name = "二等";break;
			case R.id.pnl_site_rw:name = "软卧";break;
			case R.id.pnl_site_yd:name = "一等";break;
			case R.id.pnl_site_dw:name = "动卧";break;
			case R.id.pnl_site_wz:name = "无座";break;
			case R.id.pnl_site_qt:name = "其他";break;
			default:break;
		}
		return name;
	}
}
