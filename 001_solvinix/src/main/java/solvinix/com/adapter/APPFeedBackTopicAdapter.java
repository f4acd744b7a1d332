/*
 * Binds a list of FeedBackTopic rows to item_appfeedback_topic views, reusing inflated rows
 * through a ViewHolder kept as the view tag. Each row shows a relative time, an author label and
 * the topic text. Every relative time is measured against mNow, which is taken once when the
 * adapter is built.
 */
package solvinix.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.FeedBackTopic;
import solvinix.com.utils.Common;

public class APPFeedBackTopicAdapter extends BaseAdapter {

	Context mContext = null;
	ArrayList<FeedBackTopic> mArrays = null;
	String imsi = null;
	long mNow = 0;

	public APPFeedBackTopicAdapter(Context context,
								   ArrayList<FeedBackTopic> feedBackGroups, String IMSI) {
		mContext = context;
		mArrays = feedBackGroups;
		mNow = System.currentTimeMillis();
		imsi = IMSI;
	}

	@Override
	public int getCount() {
		return mArrays != null ? mArrays.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FeedBackTopic; getView reads the row straight from
		// mArrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_appfeedback_topic, null);
			holder = new ViewHolder();
			holder.mTimesAgo = (TextView) convertView
					.findViewById(R.id.tv_timesago);
			holder.mAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			holder.mContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FeedBackTopic bean = mArrays.get(position);
		// UTC is treated as seconds: 28800 is added before scaling to milliseconds, so UTC 0
		// becomes 28800000.
		holder.mTimesAgo.setText(Common.getSimpleTime(mNow,
				(bean.UTC + 28800L) * 1000L));

		String usr = bean.Author;
		// Shown first so the raw author remains if the block below throws, as when imsi is null or
		// the author is not a number.
		holder.mAuthor.setText(usr);
		try {
			if (imsi.equals(usr)) {
				holder.mAuthor.setText("自己");
			} else {
				// A numeric author is shown as uppercase hex; for example, "255" becomes "FF".
				Long n = Long.parseLong(usr);
				String hs = Long.toHexString(n);
				holder.mAuthor.setText(hs.toUpperCase());
			}
		} catch (Exception e) {

		}
		holder.mContent.setText(bean.Content);
		return convertView;
	}

	public class ViewHolder {
		TextView mTimesAgo;
		TextView mAuthor;
		TextView mContent;
	}
}
