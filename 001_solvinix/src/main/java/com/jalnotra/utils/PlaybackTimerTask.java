/*
 * Advances a millisecond play-time counter on each timer tick and uses it to drive the ad player:
 * VAST quartile tracking events, showing and hiding icon views, ending playback and refreshing the
 * countdown. Every value it reads and writes lives on the shared VideoViewModelSurfaceView, so
 * each tick continues from the last. This includes play time, quartile index, hold-on time and the
 * error flag. View changes are not made here; they go out as Messages to videoView.handler or as
 * Runnables posted with runOnUiThread.
 */
package com.jalnotra.utils;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalnotra.video.vast.model.TRACKING_EVENTS_TYPE;
import com.jalnotra.video.vast.model.VASTIcon;
import com.jalnotra.video.vast.model.VASTModel;

import java.util.ArrayList;
import java.util.TimerTask;

class PlaybackTimerTask extends TimerTask {

	// playback time added on each tick, in milliseconds
	static final long PLAYBACK_TIME_STEP = 250L;

	final VideoViewModelSurfaceView videoView;
	/**
	 * paused picks the hold-on watchdog branch in run instead of the playback branch, and
	 * skipCreativeCheck ends the playback branch early.
	 */
	final boolean paused;
	final boolean skipCreativeCheck;

	PlaybackTimerTask(VideoViewModelSurfaceView videoModel, boolean paused, boolean skipCreativeCheck) {
		this.videoView = videoModel;
		this.paused = paused;
		this.skipCreativeCheck = skipCreativeCheck;
	}

	@Override
	public void run() {
		// Once an error is flagged, for example by the watchdog below, later ticks do nothing.
		if (videoView.hasError)
			return;
		final int duration = videoView.mVastModel.get(videoView.adCount)
				.getCreativeList().get(videoView.creativeCount).getDuration() * 1000;
		final CircleCountdownView contentView = (CircleCountdownView) videoView
				.findViewById(10003);
		final ImageView iconImage = (ImageView) videoView.findViewById(10001);
		// Skipped while held on or before any time is counted; a zero duration is skipped so the
		// percent never divides by zero.
		if (!videoView.isHoldOn && videoView.currentVideoPlayTime != 0) {
			if (duration != 0) {

				// Integer percent: 5250 ms of a 20000 ms creative gives 26, enough for
				// firstQuartile when mQuartile is 1. Only one milestone is handled per tick, so
				// thresholds passed in one jump are caught up on later ticks. From mQuartile 4 on
				// no branch matches and only the counter moves.
				int timePercent = 100 * videoView.currentVideoPlayTime
						/ duration;

				if (timePercent >= (videoView.mQuartile * 25)) {

					if (videoView.mQuartile == 0) {
						AdViewUtils.logInfo("Video at start: (" + timePercent
								+ "%)");
						videoView.processEvent(TRACKING_EVENTS_TYPE.start);

					} else if (videoView.mQuartile == 1) {
						AdViewUtils.logInfo("Video at first quartile: ("
								+ timePercent + "%)");
						videoView.processEvent(TRACKING_EVENTS_TYPE.firstQuartile);

					} else if (videoView.mQuartile == 2) {
						AdViewUtils
								.logInfo("Video at midpoint: (" + timePercent + "%)");
						videoView.processEvent(TRACKING_EVENTS_TYPE.midpoint);

					} else if (videoView.mQuartile == 3) {
						AdViewUtils.logInfo("Video at third quartile: ("
								+ timePercent + "%)");
						videoView.processEvent(TRACKING_EVENTS_TYPE.thirdQuartile);

					}

					// Once a given video progress milestone event is handled,
					// increment to look for the next
					videoView.mQuartile++;
				}
			}
		}
		ArrayList<VASTIcon> iconSet = videoView.mVastModel.get(
				videoView.adCount).getCreativeList()
				.get(videoView.creativeCount).getVastIcons();
		if (iconSet != null && iconSet.size() > 0) {
			for (int j = 0; j < iconSet.size(); j++) {
				VASTIcon info = iconSet.get(j);
				// Icon j owns view id 610001 + j. With offset "2" and duration "5" it is shown
				// while play time is strictly between 2000 and 7000 ms and hidden after 7000 ms.
				// Each message is sent only when the view is not already in that state.
				if (!TextUtils.isEmpty(info.getDuration())) {
					if (!TextUtils.isEmpty(info.getOffset())
							&& videoView.currentVideoPlayTime > (Integer.valueOf(info.getDuration())
							+ Integer.valueOf(info.getOffset())) * 1000) {
						// icon display time is over: hide it if still shown
						if (null != videoView.findViewById(610001 + j)
								&& videoView.findViewById(610001 + j).isShown()) {
							Message msg = new Message();
							msg.what = 10;
							msg.arg2 = 610001 + j;
							// arg1 is 8, the value of View.GONE; the show message below uses 0,
							// the value of View.VISIBLE.
							msg.arg1 = 8;
							videoView.handler.sendMessage(msg);
							continue;
						}
					}
					if (!TextUtils.isEmpty(info.getOffset())) {
						if (videoView.currentVideoPlayTime > Integer.valueOf(info.getOffset()) * 1000
								&& videoView.currentVideoPlayTime < (Integer
										.valueOf(info.getDuration()) + Integer
										.valueOf(info.getOffset())) * 1000) {
							if (null != videoView.findViewById(610001 + j)) {
								if (!videoView.findViewById(610001 + j).isShown()) {
									Message msg = new Message();
									msg.what = 10;
									msg.arg2 = 610001 + j;
									msg.arg1 = 0;
									videoView.handler.sendMessage(msg);
								}
							}
						}
					}

				}
			}
		}
		// The extension icon, view 10006, uses the same window rule with getIconEndTime added to
		// the start time, so start 3 and end 4 give 3000 to 7000 ms. Message 15 goes out inside
		// that window and 14 after it. Failures here are printed, not rethrown.
		try {
			if (null != videoView.mVastModel.get(videoView.adCount)) {
				if (null != videoView.mVastModel.get(videoView.adCount)
						.getExtensionBean()) {
					if (videoView.currentVideoPlayTime > ((VASTModel) videoView.mVastModel
							.get(videoView.adCount)).getExtensionBean()
							.getIconStartTime()
							* 1000
							&& videoView.currentVideoPlayTime < (((VASTModel) videoView.mVastModel
									.get(videoView.adCount))
									.getExtensionBean().getIconStartTime() + ((VASTModel) videoView.mVastModel
									.get(videoView.adCount))
									.getExtensionBean().getIconEndTime()) * 1000) {
						if ((null != videoView.findViewById(10006))) {
							if (videoView.findViewById(10006).getVisibility() != View.VISIBLE) {
								videoView.handler
										.sendEmptyMessage(15);
							}
						}
					}
					if (videoView.currentVideoPlayTime > (((VASTModel) videoView.mVastModel
							.get(videoView.adCount))
							.getExtensionBean().getIconStartTime() + ((VASTModel) videoView.mVastModel
							.get(videoView.adCount))
							.getExtensionBean().getIconEndTime()) * 1000
							&& null != videoView.findViewById(10006)) {
						if (videoView.findViewById(10006).getVisibility() != View.GONE) {
							videoView.handler
									.sendEmptyMessage(14);
						}
					}
				}
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		if (!paused) {
			if (null == iconImage)
				((Activity) videoView.context).runOnUiThread(new CreateIconViewTask(
						this));

			// Posted on every tick past the duration, not only once.
			if (videoView.currentVideoPlayTime > duration) {
				((Activity) videoView.context).runOnUiThread(new EndPlaybackTask(this));
			}
			// Returning here also skips the increment at the end, so play time stops advancing on
			// these ticks.
			if (skipCreativeCheck) {
				return;
			}
			// matches() needs the whole type to fit, so "text/html" and "text/HTML" both pass;
			// setting isScaled below keeps this from repeating.
			if (videoView.mVastModel.get(videoView.adCount).getCreativeList()
					.get(videoView.creativeCount).getPickedVideoType()
					.matches("text/.*(?i)(html)") && !videoView.isScaled) {
				if (null == videoView.findViewById(10003)) {
					int w = videoView.mVastModel.get(videoView.adCount)
							.getCreativeList().get(videoView.creativeCount)
							.getPickedVideoWidth(), h = videoView.mVastModel
							.get(videoView.adCount).getCreativeList()
							.get(videoView.creativeCount).getPickedVideoHeight();
					if (w == 0 || h == 0) {
						videoView.desiredWidth = videoView.screenWidth;
						videoView.desiredHeight = videoView.screenHeight;
					}
					videoView.isScaled = true;
					Message msg = new Message();
					msg.what = 9;
					msg.obj = "w=-1&h=-1";
					videoView.handler.sendMessage(msg);
				}
			}
			if (null != contentView)
				((Activity) videoView.context).runOnUiThread(new ProgressUpdateTask(
						this, contentView));

		} else {
			// Watchdog: counting from zero, each held tick adds 250 ms, and the 41st in a row
			// passes 10000. That tick flags the error, zeroes play time and sends message 3. Any
			// tick that is not held resets the count.
			if (videoView.isHoldOn || videoView.lastVideoPlayTime == -1) {
				videoView.holdOnTime += PLAYBACK_TIME_STEP;
				if (videoView.holdOnTime > 10000) {
					videoView.holdOnTime = 0;
					videoView.hasError = true;
					videoView.currentVideoPlayTime = 0;
					videoView.handler.sendEmptyMessage(3);
					return;
				}
			} else
				videoView.holdOnTime = 0;

		}

		// Reached from both branches, so play time also advances on paused-task ticks unless an
		// early return was taken.
		videoView.currentVideoPlayTime += PLAYBACK_TIME_STEP;
	}
}
