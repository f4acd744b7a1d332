/*
 * Orders queued messages by arg1 so that larger values come out first. For example, arg1 5 against
 * 0 gives -1, which places the 5 ahead. Equal values give 0, and the queue then sets no order
 * between them.
 */
package com.ralnevio.v4.client;

import android.os.Message;

import com.ralnevio.util.PBLog;

import java.util.Comparator;

public class MessagePriorityComparator implements Comparator<Object> {

	@Override
	public int compare(Object lhs, Object rhs){
		return compareMessages((Message)lhs, (Message)rhs);
	}

	public int compareMessages( Message lhs, Message rhs) {
		int lhsPriority = lhs.arg1;
		int rhsPriority = rhs.arg1;

		if (lhsPriority > rhsPriority){
			PBLog.d("CoCoAd-ClientMsgCompare", "lhs has high PRI");
			return -1;
		} else if (lhsPriority < rhsPriority){
			PBLog.d("CoCoAd-ClientMsgCompare", "rhs has high PRI");
			return 1;
		} else {
			PBLog.d("CoCoAd-ClientMsgCompare", "lhs and rhs has same PRI");
			return 0;
		}
	}
}
