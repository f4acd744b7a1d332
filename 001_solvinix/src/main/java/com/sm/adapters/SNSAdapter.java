/*
 * Binds a list of SNSInfo posts to list rows inflated from item_sns, and reuses each row's child
 * views through a ViewHolder stored as the row's tag. getView picks the post at position modulo
 * mCount and fills in the author, a gender icon, the content with train info, a relative time, and
 * the favour and comment counts. It passes the avatar and thumbnail URLs to the shared
 * ImageLoader. mNow is the reference time for the relative text; it is set in the constructor and
 * can be replaced through setCurrentTimeMillis.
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

public class SNSAdapter extends BaseAdapter
{
	private static final String TAG = "LoaderAdapter";

	private Context				mContext;
	private ArrayList<SNSInfo>	mArrays;
	/**
	 * Used only as the divisor in getView, so it must be non-zero whenever a row is built;
	 * setCount changes it apart from getCount, which reports the list size.
	 */
	private int mCount;
	private long mNow;
	private boolean				mBusy	= false;

	public SNSAdapter(Context context, ArrayList<SNSInfo> SNSInfos)
	{
		mContext = context;
		this.mArrays = SNSInfos;
		// Calls size() on the list, so the list passed in must be non-null.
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
		// Returns the position boxed as an Integer, not the SNSInfo at that position.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sns, null);
			viewHolder = new ViewHolder();
			viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.mGender = (ImageView) convertView.findViewById(R.id.tv_gender);
			viewHolder.mContent = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.mThumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			viewHolder.mFavour = (TextView) convertView.findViewById(R.id.tv_favour);
			viewHolder.mComment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.mUTC = (TextView) convertView.findViewById(R.id.tv_utc);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The modulo wraps positions past mCount back to the start; with mCount 10, position 23
		// shows item 3.
		SNSInfo snsInfo = mArrays.get(position % mCount);

		viewHolder.mName.setText(snsInfo.Author);
		// Only an exact match picks the male drawable; any other value, including an empty string,
		// shows the female one.
		viewHolder.mGender.setImageResource(snsInfo.Gender.equals("男") ? R.drawable.male : R.drawable.female);
		viewHolder.mContent.setText(snsInfo.Content.Content + snsInfo.Content.TrainInfo);
		// UTC is in seconds; adding 28800 s (8 hours) and multiplying by 1000 gives milliseconds,
		// e.g. UTC 1000 becomes 29,800,000 ms, compared against mNow.
		viewHolder.mUTC.setText(Common.getSimpleTime(mNow, (snsInfo.UTC + 28800L) * 1000L));
		viewHolder.mFavour.setText("赞(" + snsInfo.FavourCount + ")");
		viewHolder.mComment.setText("回复(" + snsInfo.CommentCount + ")");
		// Clears the thumbnail before the new image loads, so a recycled row does not briefly show
		// the previous post's picture.
		viewHolder.mThumbnail.setImageResource(R.drawable.transparent);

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
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder
	{
		ImageView	mAvatar;
		TextView	mName;
		ImageView	mGender;
		TextView	mContent;
		ImageView	mThumbnail;
		TextView	mFavour;
		TextView	mComment;
		TextView	mUTC;
	}
}
