/*
 * Lets the user edit a train search filter that is read from the app object's ZZCX filter
 * condition and written back to it. The filter covers train types, the OnlySF and OnlyJQ flags, a
 * sort order, a time-of-day range and a selectable DDJ list. init copies the saved values into the
 * views, and a delayed handler message then applies the saved time range to its radio group.
 * okButtonClick builds a fresh FilterExtend from the views and checks it. It stores the condition
 * and returns RESULT_OK only when at least one train type and one DDJ item are selected. Cancel
 * and back finish without saving, and the reset panel returns RESULT_OK with a "reset" flag
 * instead.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sm.view.BaseActivity;
import com.sm.view.TitleBarView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.adapter.DDJAdapter;
import solvinix.com.pojo.FilterCondition;
import solvinix.com.pojo.FilterExtend;
import solvinix.com.pojo.FilterOrder;
import solvinix.com.pojo.general.KeyValueType;
import solvinix.com.pojo.general.KeyValueTypeSelectable;
import solvinix.com.utils.Common;
import solvinix.com.utils.TimeFilter;

/**
 * Handles button clicks through onClick and checkbox clicks through onCheckBoxClick. The
 * train-type checkboxes mirror the key set of FilterExtend.getFilterTrainTypes().
 */
public class TrainFilterActivity extends BaseActivity implements View.OnClickListener {
    TitleBarView titleBarView;
    ListView listView;
    CheckBox chkAll;
    CheckBox chkG;
    CheckBox chkD;
    CheckBox chkC;
    CheckBox chkZ;
    CheckBox chkT;
    CheckBox chkK;
    CheckBox chkOther;
    View pnlDDJ;
    View pnlSJD;
    TextView tvDDJToggle;
    TextView tvSJDToggle;
    TextView tvSDJselectedDiscri;
    TextView tvDDJselectedDiscri;
    RadioGroup sjdRadioGroup;
    DDJAdapter adapter;
    FilterCondition filterCondition;
    /**
     * Working copy of the DDJ items that backs the adapter; selection flags are toggled directly
     * on these objects.
     */
    ArrayList<KeyValueTypeSelectable> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_train_filter);
        init();
    }

    public void init() {
        // If the app returns null here, getFilterCondition later falls back to a new, empty
        // FilterCondition.
        setFilterCondition(getApp().getZZCXFilterCondition());
        chkAll = findViewById(R.id.dlg_filter_all);
        chkG = findViewById(R.id.dlg_filter_g);
        chkD = findViewById(R.id.dlg_filter_d);
        chkC = findViewById(R.id.dlg_filter_c);
        chkZ = findViewById(R.id.dlg_filter_z);
        chkT = findViewById(R.id.dlg_filter_t);
        chkK = findViewById(R.id.dlg_filter_k);
        chkOther = findViewById(R.id.dlg_filter_other);
        pnlDDJ = findViewById(R.id.pnl_listview);
        pnlSJD = findViewById(R.id.pnl_sj);
        tvSJDToggle = findViewById(R.id.textview_sjd);
        tvSDJselectedDiscri = findViewById(R.id.textview_sjd_discri);
        sjdRadioGroup = findViewById(R.id.dlg_filter_time);
        pnlSJD.setVisibility(View.GONE);

        // The saved range is mapped to a radio index only to set the summary label now; the radio
        // button itself is checked in the handler.
        int idx = TimeFilter.getIndexByTimeRange(getFilterCondition().getTimeFrom(), getFilterCondition().getTimeTo());
        tvSDJselectedDiscri.setText(getDiscriByIndex(idx));
        // the saved time range is applied to the radio group a little later, see handler
        handler.sendEmptyMessageDelayed(MSG_UPDATE_CHECKBOX, 100);

        titleBarView = findViewById(R.id.tb_view);
        listView = findViewById(R.id.listview);
        tvDDJToggle = findViewById(R.id.textview_ddj);
        tvDDJselectedDiscri = findViewById(R.id.textview_ddj_discri);
        titleBarView.setMidText(getIntent().getStringExtra("title"));
        // Both the DDJ and time panels start collapsed, and the DDJ arrow shows the collapsed
        // state.
        pnlDDJ.setVisibility(View.GONE);
        tvDDJToggle.setText("↓");


        //region 加载 筛选 默认值
        FilterExtend filterExtend = getFilterCondition().getFilterEx();
        // Keys match those written by okButtonClick: "*" means every type, each letter key means
        // that type alone, and "@" stands for the Other checkbox.
        if (filterExtend.getFilterTrainTypes().containsKey("*"))
            checkTrainType(true, true, true, true, true, true, true, true);
        else
            checkTrainType(false,
                    filterExtend.getFilterTrainTypes().containsKey("G"),
                    filterExtend.getFilterTrainTypes().containsKey("D"),
                    filterExtend.getFilterTrainTypes().containsKey("C"),
                    filterExtend.getFilterTrainTypes().containsKey("Z"),
                    filterExtend.getFilterTrainTypes().containsKey("T"),
                    filterExtend.getFilterTrainTypes().containsKey("K"),
                    filterExtend.getFilterTrainTypes().containsKey("@"));

        ((CheckBox) findViewById(R.id.dlg_filter_OnlySF)).setChecked(filterExtend.isOnlySF());
        ((CheckBox) findViewById(R.id.dlg_filter_OnlyJQ)).setChecked(filterExtend.isOnlyJQ());

        // A null order leaves the group as laid out; OrderByCFSJ checks orderBy1 and any other
        // value checks orderBy2.
        if (filterExtend.getOrderBy() != null)
            ((RadioGroup) findViewById(R.id.dlg_filter_orderContent))
                    .check(filterExtend.getOrderBy() == FilterOrder.OrderByCFSJ ? R.id.dlg_filter_orderBy1 : R.id.dlg_filter_orderBy2);

        ((RadioGroup) findViewById(R.id.dlg_filter_time)).check(TimeFilter.TIME_FILTER_IDS[0]);  //默认全天


        //endregion
        for (KeyValueTypeSelectable keyValueType : getFilterCondition().getDdjFilter()) {
            // The items themselves are added, not copies, so toggling selection here changes the
            // objects held by the condition's DDJ list.
            getArrayList().add(keyValueType);
        }
        adapter = new DDJAdapter(getContext(), getArrayList());
        listView.setAdapter(adapter);

        // Tapping a row flips that item's selection and refreshes the summary text and the list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            getArrayList().get(position).setSelected(!getArrayList().get(position).isSelected());
            tvDDJselectedDiscri.setText(getDDJDiscri(getArrayList()));
            adapter.notifyDataSetChanged();
        });

        // Sets the summary for the initial selection state.
        tvDDJselectedDiscri.setText(getDDJDiscri(getArrayList()));
    }

    final int MSG_UPDATE_CHECKBOX = 1001;
    /**
     * Built on the looper of the thread that creates the activity, so handleMessage runs there and
     * may touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_UPDATE_CHECKBOX) {
                int idx = TimeFilter.getIndexByTimeRange(getFilterCondition().getTimeFrom(), getFilterCondition().getTimeTo());
                // Replaces the default first-button check from init with the saved range. The
                // listener is attached only afterwards, so this programmatic check does not pass
                // through it; init already set the label text.
                sjdRadioGroup.check(TimeFilter.TIME_FILTER_IDS[idx]);
                sjdRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    tvSDJselectedDiscri.setText(getDiscriByIndex(TimeFilter.getIndexByResId(checkedId)));
                });
            }
        }
    };


    public void onBackClick(View view) {
        finish();
    }

    /**
     * Keeps the All box consistent with the seven type boxes. Clicking All copies its state to all
     * of them. Unchecking any single type clears All. When all seven end up checked, for example
     * after checking the last unchecked one, All is checked again.
     */
    public void onCheckBoxClick(View view) {
        int id = view.getId();
        if (id == R.id.dlg_filter_all) {
            boolean isChecked = chkAll.isChecked();
            checkTrainType(isChecked, isChecked, isChecked, isChecked, isChecked, isChecked, isChecked, isChecked);
        } else if (!((CheckBox) view).isChecked()) {
            chkAll.setChecked(false);
        }

        if (chkG.isChecked() && chkD.isChecked() && chkC.isChecked() && chkZ.isChecked() && chkT.isChecked() && chkK.isChecked() && chkOther.isChecked())
            chkAll.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                okButtonClick();
                break;
            // Marks every item selected.
            case R.id.tv_ddj_select_all:

                for (KeyValueTypeSelectable kvts : getArrayList()) {
                    kvts.setSelected(true);
                }

                tvDDJselectedDiscri.setText(getDDJDiscri(getArrayList()));
                adapter.notifyDataSetChanged();

                break;
            // Inverts each item rather than clearing, so with two of five selected the other three
            // become selected.
            case R.id.tv_ddj_select_un:
                for (KeyValueTypeSelectable kvts : getArrayList()) {
                    kvts.setSelected(!kvts.isSelected());
                }

                tvDDJselectedDiscri.setText(getDDJDiscri(getArrayList()));
                adapter.notifyDataSetChanged();
                break;
            case R.id.pnl_ddj:
                pnlDDJ.setVisibility(pnlDDJ.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                tvDDJToggle.setText(pnlDDJ.getVisibility() == View.VISIBLE ? "↑" : "↓");
                break;
            // The toggle label switches between collapsed and expanded wording to match the panel.
            case R.id.pnl_sjd:
                pnlSJD.setVisibility(pnlSJD.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                tvSJDToggle.setText(pnlSJD.getVisibility() == View.VISIBLE ? "收起" : "展开");
                break;
            case R.id.pnl_btn_rigth:
                // Ends with RESULT_OK plus the "reset" extra and writes nothing to the filter
                // condition.
                setResult(RESULT_OK, Common.nIntent("reset", true));
                finish();

                break;
        }
    }

    public void okButtonClick() {
        // Starts from a new FilterExtend, so nothing from the previous train-type map carries
        // over, and the remove calls act on an empty map.
        FilterExtend filterExtend = new FilterExtend();

        if (chkAll.isChecked()) {
            filterExtend.getFilterTrainTypes().clear();
            filterExtend.getFilterTrainTypes().put("*", "*");
        } else {
            filterExtend.getFilterTrainTypes().remove("*");

            String old = "";
            // Each checked type adds its letter as key and value.
            old = chkG.isChecked() ? filterExtend.getFilterTrainTypes().put("G", "G") : filterExtend.getFilterTrainTypes().remove("G");
            old = chkD.isChecked() ? filterExtend.getFilterTrainTypes().put("D", "D") : filterExtend.getFilterTrainTypes().remove("D");
            old = chkC.isChecked() ? filterExtend.getFilterTrainTypes().put("C", "C") : filterExtend.getFilterTrainTypes().remove("C");
            old = chkZ.isChecked() ? filterExtend.getFilterTrainTypes().put("Z", "Z") : filterExtend.getFilterTrainTypes().remove("Z");
            old = chkT.isChecked() ? filterExtend.getFilterTrainTypes().put("T", "T") : filterExtend.getFilterTrainTypes().remove("T");
            old = chkK.isChecked() ? filterExtend.getFilterTrainTypes().put("K", "K") : filterExtend.getFilterTrainTypes().remove("K");

            if (chkOther.isChecked()) {
                // "@" holds the train type letters that are not selected individually
                String discri = "GDCZTK";
                // Deletes every letter already added from "GDCZTK". With G and D checked the "@"
                // value becomes "CZTK"; with none checked it stays "GDCZTK".
                for (String tmp : filterExtend.getFilterTrainTypes().keySet()) {
                    discri = discri.replace(tmp, "");
                }
                filterExtend.getFilterTrainTypes().put("@", discri);
            } else
                filterExtend.getFilterTrainTypes().remove("@");
        }
        // Happens only when All and all seven type boxes are unchecked; the method returns before
        // anything is written back.
        if (filterExtend.getFilterTrainTypes().size() <= 0) {
            Common.showDialog(getContext(), "提示", "请至少选择一种车型");
            return;
        }

        filterExtend.setOnlySF(((CheckBox) findViewById(R.id.dlg_filter_OnlySF)).isChecked());
        filterExtend.setOnlyJQ(((CheckBox) findViewById(R.id.dlg_filter_OnlyJQ)).isChecked());
        int checkedId = ((RadioGroup) findViewById(R.id.dlg_filter_orderContent)).getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, leaving the order unset;
        // orderBy1 maps to CFSJ and any other checked id to YXSJ.
        if (checkedId > 0)
            filterExtend.setOrderBy(checkedId == R.id.dlg_filter_orderBy1 ? FilterOrder.OrderByCFSJ : FilterOrder.OrderByYXSJ);
        // The train types, flags, order and time range are stored in the condition before the DDJ
        // check below. The condition therefore holds them even when that check shows the dialog
        // and the activity stays open.
        getFilterCondition().setFilterEx(filterExtend);

        // The checked radio id is turned back into an index, then into a from/to pair whose
        // elements 0 and 1 become the time bounds.
        int[] sjds = TimeFilter.getTimeRange(TimeFilter.getIndexByResId(sjdRadioGroup.getCheckedRadioButtonId()));
        getFilterCondition().setTimeFrom(sjds[0]);
        getFilterCondition().setTimeTo(sjds[1]);


        // Only keys are collected here, to count the selected DDJ items.
        ArrayList<String> checkedSFZ = getSelectedItems(getArrayList(), false);

        if (checkedSFZ.size() > 0) {
            getFilterCondition().setDdjFilter(getArrayList());
            getApp().setZZCXFilterCondition(getFilterCondition());
            setResult(RESULT_OK);
            finish();
        } else
            Common.showDialog(getContext(), "提示", "请至少选择一个但当局");
    }

    /**
     * Builds the DDJ summary from the selected values. None selected gives the "not selected" text
     * and all selected gives the total count. Otherwise it uses the list's toString plus the
     * count, so values A and B give "A, B（2）" once the brackets are removed. Any brackets inside
     * the values are stripped as well.
     */
    public String getDDJDiscri(ArrayList<KeyValueTypeSelectable> arrayList) {
        String str = "";
        ArrayList<String> selectedList = getSelectedItems(arrayList, true);
        if (selectedList.size() == 0)
            str = "未选择";
        else if (selectedList.size() == arrayList.size())
            str = String.format("全部（%d）", arrayList.size());
        else
            str = String.format("%s（%d）", selectedList, selectedList.size());

        str = str.replace("[", "").replace("]", "");
        return str;
    }

    /**
     * A true first argument forces the seven type boxes on regardless of the other arguments.
     */
    public void checkTrainType(boolean isAllChecked,
                               boolean isChkGChecked, boolean isChkDChecked, boolean isChkCChecked,
                               boolean isChkZChecked, boolean isChkTChecked, boolean isChkKChecked, boolean isChkOtherChecked) {
        if (isAllChecked)
            isChkGChecked = isChkDChecked = isChkCChecked = isChkZChecked = isChkTChecked = isChkKChecked = isChkOtherChecked = true;

        chkAll.setChecked(isAllChecked);
        chkG.setChecked(isChkGChecked);
        chkD.setChecked(isChkDChecked);
        chkC.setChecked(isChkCChecked);
        chkZ.setChecked(isChkZChecked);
        chkT.setChecked(isChkTChecked);
        chkK.setChecked(isChkKChecked);
        chkOther.setChecked(isChkOtherChecked);
    }

    /**
     * Created lazily, so callers never receive null.
     */
    public ArrayList<KeyValueTypeSelectable> getArrayList() {
        if (arrayList == null)
            arrayList = new ArrayList<>();
        return arrayList;
    }

    public void setArrayList(ArrayList<KeyValueTypeSelectable> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Created lazily, so an empty condition is used if none was set.
     */
    public FilterCondition getFilterCondition() {
        if (filterCondition == null)
            filterCondition = new FilterCondition();
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    /**
     * Copies the key and value of each selected item into a new KeyValueType, keeping list order.
     */
    public ArrayList<KeyValueType> getSelectedItems(ArrayList<KeyValueTypeSelectable> arrayList) {
        ArrayList<KeyValueType> list = new ArrayList<>();
        for (KeyValueTypeSelectable kvts : arrayList) {
            if (kvts.isSelected())
                list.add(new KeyValueType(kvts.getKey(), kvts.getValue()));
        }
        return list;
    }

    /**
     * True returns values for display, as getDDJDiscri uses; false returns keys, as okButtonClick
     * uses.
     */
    public ArrayList<String> getSelectedItems(ArrayList<KeyValueTypeSelectable> arrayList, boolean isGetValue) {
        ArrayList<KeyValueType> kvtsList = getSelectedItems(arrayList);
        ArrayList<String> list = new ArrayList<>();
        for (KeyValueType kvt : kvtsList) {
            list.add(isGetValue ? kvt.getValue() : kvt.getKey());
        }

        return list;
    }

    /**
     * Indexes 1 to 4 map to six-hour ranges; any other index, 0 included, gets the whole-day
     * label.
     */
    public String getDiscriByIndex(int index) {
        return index == 1 ? "00-06" :
                index == 2 ? "06-12" :
                        index == 3 ? "12-18" :
                                index == 4 ? "18-24" : "全天";
    }

}
