/*
 * Runs on the UI thread, posted by PlaybackTimerTask, to refresh the countdown from the shared
 * play time and to reveal the skip text if it is hidden.
 */
package com.jalnotra.utils;

class ProgressUpdateTask implements Runnable {

	final CircleCountdownView contentView;
	final PlaybackTimerTask task;

	ProgressUpdateTask(final PlaybackTimerTask task,
			final CircleCountdownView contentView) {
		this.task = task;
		this.contentView = contentView;
	}

	@Override
	public void run() {
		final int duration = task.videoView.mVastModel
				.get(task.videoView.adCount).getCreativeList()
				.get(task.videoView.creativeCount).getDuration() * 1000;
		task.videoView.surfaceVideoView.setProgressBarVisiblity(0);
		if (null != task.videoView.findViewById(10002)) {
			if (!task.videoView.findViewById(10002).isShown())
				task.videoView.showSkipText(task.videoView.currentVideoPlayTime / 1000);
		}
		// For example, 3750 ms of a 15000 ms creative shows "11" and sweeps 90 degrees.
		contentView.updateContent(""
				+ (duration - task.videoView.currentVideoPlayTime) / 1000);
		contentView
				.updateProgress((int) (((float) task.videoView.currentVideoPlayTime / duration) * 360f));
	}
}
