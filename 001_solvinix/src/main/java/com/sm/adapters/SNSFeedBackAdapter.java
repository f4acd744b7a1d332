/*
 * Binds SNSInfo feedback posts to rows inflated from item_sns_feedback, using the same reuse
 * scheme as the main feed adapter. getView picks the post at position modulo mCount and sets the
 * author, a gender icon, the plain content and a relative time. It then passes the avatar and
 * thumbnail URLs to the shared ImageLoader. mNow, set at construction or through
 * setCurrentTimeMillis, is the time the relative text is measured from.
 */
package com.sm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import solvinix.com.R;
import solvinix.com.pojo.SNSInfo;
import solvinix.com.utils.Common;

public class SNSFeedBackAdapter extends BaseAdapter
{
	private Context				mContext;
	private ArrayList<SNSInfo>	mArrays;
	/**
	 * Divisor for the position wrap in getView, so it must stay above zero; it starts as the list
	 * size.
	 */
	private int mCount;
	private long mNow;
	private boolean				mBusy	= false;

	public SNSFeedBackAdapter(Context context, ArrayList<SNSInfo> SNSInfos)
	{
		mContext = context;
		this.mArrays = SNSInfos;
		// The list must be non-null, since size() is called on it here.
		mCount = mArrays.size();
		mNow = System.currentTimeMillis();
	}

	public void setFlagBusy(boolean busy)
	{
		this.mBusy = busy;
	}

	@Override
	public int getCount()
	{
		return mArrays != null ? mArrays.size() : -1;
	}

	@Override
	public Object getItem(int position)
	{
		// Hands back the position itself rather than the post object.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setCount(int count)
	{
		this.mCount = count;
	}

	public void setCurrentTimeMillis(long mills)
	{
		this.mNow = mills;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if (convertView == null)
		{
			// A new row is inflated only when there is no recycled view; otherwise the holder is
			// read back from the tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sns_feedback, null);
			viewHolder = new ViewHolder();
			viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.mGender = (ImageView) convertView.findViewById(R.id.tv_gender);
			viewHolder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.mThumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			viewHolder.mUTC = (TextView) convertView.findViewById(R.id.tv_utc);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions beyond mCount wrap around; with mCount 4, position 9 shows item 1.
		SNSInfo snsInfo = mArrays.get(position % mCount);

		viewHolder.mName.setText(snsInfo.Author);
		viewHolder.mGender.setImageResource(snsInfo.Gender.equals("男") ? R.drawable.male : R.drawable.female);
		// Unlike the main feed, only the content text is shown, without train info or favour and
		// comment counts.
		viewHolder.mContent.setText(snsInfo.Content.Content);
		// Converts UTC seconds plus 28800 s (8 hours) to milliseconds, e.g. UTC 60 gives
		// 28,860,000, before formatting against mNow.
		viewHolder.mUTC.setText(Common.getSimpleTime(mNow, (snsInfo.UTC + 28800L) * 1000L));

		if (!mBusy)
		{
			ImageLoader.getInstance().displayImage(snsInfo.Avatar, viewHolder.mAvatar);
			ImageLoader.getInstance().displayImage(snsInfo.Content.Thumbnail, viewHolder.mThumbnail);
		}
		else
		{
			ImageLoader.getInstance().displayImage(snsInfo.Avatar, viewHolder.mAvatar);
			ImageLoader.getInstance().displayImage(snsInfo.Content.Thumbnail, viewHolder.mThumbnail);
		}

		return convertView;
	}

	/**
	 * Caches the six child views this layout uses, so they are found once per inflated row.
	 */
	static class ViewHolder
	{
		ImageView	mAvatar;
		TextView	mName;
		ImageView	mGender;
		TextView	mContent;
		ImageView	mThumbnail;
		TextView	mUTC;
	}
}
