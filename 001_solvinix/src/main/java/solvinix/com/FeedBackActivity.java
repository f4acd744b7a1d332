/*
 * Shows one post with its replies and lets the user like it or reply. The post comes from the
 * static snsInfo, which nothing in this class assigns, so it must be set before the activity
 * starts. Network calls run on plain background threads and report success by sending message
 * codes to the main-thread handler, which updates the list and the locally kept counters. A reply
 * goes from onNewFeedBackClick to CreateSNSActivity in reply mode, then to onActivityResult and
 * feedBack. It finally reaches MSG_FeedBack_OK, which prepends a locally built entry instead of
 * reloading.
 */
package solvinix.com;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sm.adapters.SNSFeedBackAdapter;
import com.sm.beans.SNSContent;
import com.sm.beans.SNSInfo;
import com.sm.beans.SNSPerson;
import com.sm.beans.SvrMsg;
import com.sm.common.Common;
import com.sm.sns.APIAnalysis;
import com.sm.sns.APIs;
import com.sm.view.BaseActivity;

import java.util.ArrayList;

public class FeedBackActivity extends BaseActivity {
	/**
	 * Read at once by onCreate through iniViews; a null value here fails on the first field
	 * access.
	 */
	static SNSInfo snsInfo = null;
	ArrayList<SNSInfo> snsInfos = null;
	SNSFeedBackAdapter snsFeedBackAdapter = null;
	ImageView ivThumbnail = null;
	ListView lvFeedBacks = null;
	APIs api = null;
	/**
	 * The last reply text, set in onActivityResult and read again by the handler when it builds
	 * the local entry.
	 */
	String strMsg = null;

	/**
	 * Kept only in this instance, so it starts false again whenever the activity is recreated.
	 */
	boolean likeAlready = false;

	final int MSG_SNS_FeedBack_OK = 1;
	final int MSG_SNS_LikeThis_OK = 2;
	final int MSG_FeedBack_OK = 3;
	final int RCode_FEEDBACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		api = new APIs();
		iniViews();
		getFeedBacks();
	}

	public void iniViews() {
		((TextView) findViewById(R.id.tv_name)).setText(snsInfo.Author);
		((ImageView) findViewById(R.id.tv_gender))
				.setImageResource(snsInfo.Gender.equals("男") ? R.drawable.male
						: R.drawable.female);
		((TextView) findViewById(R.id.tv_content)).setText(snsInfo.Content.Content + snsInfo.Content.TrainInfo);
		// server UTC seconds shifted by 8 hours, then to milliseconds
		((TextView) findViewById(R.id.tv_utc)).setText(Common.getSimpleTime(
				System.currentTimeMillis(),
				(snsInfo.UTC + 28800L) * 1000L));
		// The counts are stored as strings; a non-numeric value throws NumberFormatException here.
		setFavourCount(Integer.parseInt(snsInfo.FavourCount));
		setCommentCount(Integer.parseInt(snsInfo.CommentCount));

		ImageLoader.getInstance().displayImage(snsInfo.Avatar,
				(ImageView) findViewById(R.id.iv_avatar));

		// The thumbnail view is made visible only when the URL is neither null nor the literal
		// string "null".
		if (snsInfo.Content.Thumbnail != null
				&& !snsInfo.Content.Thumbnail.equals("null")) {
			ivThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
			ImageLoader.getInstance().displayImage(snsInfo.Content.Thumbnail,
					ivThumbnail);
			ivThumbnail.setVisibility(View.VISIBLE);
		}
		lvFeedBacks = ((ListView) findViewById(R.id.lst_feedbacks));
	}

	private void setCommentCount(int cnt) {
		((TextView) findViewById(R.id.tv_comment)).setText("回复(" + cnt + ")");
	}

	private void setFavourCount(int cnt) {
		((TextView) findViewById(R.id.tv_favour)).setText("赞(" + cnt + ")");
	}

	public void getFeedBacks() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The adapter is built on this worker thread, but it is attached only on the
					// main thread through the handler; on a non-OK result or an exception, the
					// list stays empty.
					SvrMsg svrmsg = api.GetAllFeedBacks(snsInfo.Id, 20, "");
					if (svrmsg.Result.equals(APIAnalysis.ResultOK)) {
						snsInfos = (ArrayList<SNSInfo>) svrmsg.SVRMsg;
						snsFeedBackAdapter = new SNSFeedBackAdapter(
								FeedBackActivity.this, snsInfos);
						handler.sendEmptyMessage(MSG_SNS_FeedBack_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void onBackClick(View view) {
		// Back always returns RESULT_OK, whether or not anything was liked or replied to.
		setResult(RESULT_OK);
		this.finish();
	}

	public void onNewFeedBackClick(View view) {
		// Replying requires a logged-in ActivityCCCX.snsPerson, which the handler later uses for
		// the author fields of the local reply.
		if (ActivityCCCX.snsPerson != null) {
			Intent i = new Intent(FeedBackActivity.this, CreateSNSActivity.class);
			// "false" opens CreateSNSActivity in reply mode, so only the text is collected.
			i.putExtra("newsns", "false");
			startActivityForResult(i, RCode_FEEDBACK);
		} else {
			Toast.makeText(FeedBackActivity.this, "登录以后才可以回复", Toast.LENGTH_SHORT).show();
		}
	}

	public void onLikeClick(View view) {
		if (!likeAlready) {
			likeThis(snsInfo.Id);
		} else {
			Toast.makeText(FeedBackActivity.this, "您已经赞过了~", Toast.LENGTH_SHORT)
					.show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled compose screen returns RESULT_CANCELED, so nothing is sent.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case RCode_FEEDBACK:
				strMsg = data.getStringExtra("message");
				// Only the "message" extra is used; the reply's photo is ignored.
				feedBack(snsInfo.Id, strMsg, Common.getIMSI(this));
				break;

			}
	}

	private void feedBack(final String pid, final String strMsg,
			final String imsi) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Only success posts a message; a failed reply is logged and leaves the screen
					// unchanged.
					SvrMsg svrMsg = api.FeedBack(pid, strMsg, imsi);
					if (svrMsg.Result.equals(APIAnalysis.ResultOK)) {
						handler.sendEmptyMessage(MSG_FeedBack_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void likeThis(final String pid) {
		new Thread() {
			@Override
			public void run() {
				try {
					SvrMsg svrMsg = api.LikeThis(pid);
					if (svrMsg.Result.equals(APIAnalysis.ResultOK)) {
						handler.sendEmptyMessage(MSG_SNS_LikeThis_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SNS_FeedBack_OK:
				// The adapter is attached only if the list was actually loaded.
				if (snsInfos != null)
					lvFeedBacks.setAdapter(snsFeedBackAdapter);
				break;
			case MSG_SNS_LikeThis_OK:
				likeAlready = true;
				// The like count is bumped locally by one instead of being read back from the
				// server: "5" becomes "6".
				int count = Integer.parseInt(snsInfo.FavourCount);
				snsInfo.FavourCount = Integer.toString(count + 1);
				setFavourCount(Integer.parseInt(snsInfo.FavourCount));
				break;
			case MSG_FeedBack_OK:
				long now = System.currentTimeMillis();
				SNSPerson currentPerson = ActivityCCCX.snsPerson;
				// The UTC below inverts the conversion in iniViews: now = 29,800,000 ms gives
				// (29,800,000 − 28,800,000) / 1000 = 1000 s, and (1000 + 28800) × 1000 returns
				// 29,800,000.
				SNSInfo info = new SNSInfo();
				info.Author = currentPerson.UsrName;
				info.Gender = currentPerson.Gender;
				info.Avatar = currentPerson.Avatar;
				// local time minus 8 hours, in seconds
				info.UTC = (now - 28800000L) / 1000L;

				SNSContent con = new SNSContent();
				con.Content = strMsg;
				// The local entry never carries a picture, since the photo is not sent.
				con.Thumbnail = null;
				info.Content = con;

				// The reply is inserted at the top. If the reply list has not loaded, only the
				// comment count is updated.
				if (snsInfos != null && snsFeedBackAdapter != null) {
					snsInfos.add(0, info);
					// The adapter receives the new size and the reference time before
					// notifyDataSetChanged, so the prepended row is included and its time is
					// measured from now.
					snsFeedBackAdapter.setCount(snsInfos.size());
					snsFeedBackAdapter.setCurrentTimeMillis(now);
					snsFeedBackAdapter.notifyDataSetChanged();
				}

				// The comment count is bumped even when the list never loaded, so the header still
				// reflects the new reply.
				snsInfo.CommentCount = String.valueOf(Integer
						.parseInt(snsInfo.CommentCount) + 1);
				setCommentCount(Integer.parseInt(snsInfo.CommentCount));
				break;
			}
		}

	};

}
