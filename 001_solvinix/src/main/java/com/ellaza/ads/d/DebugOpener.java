package com.ellaza.ads.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ellaza.ads.c.AdClientContext;
import com.ellaza.ads.policy.IndexHolder;
import com.ellaza.ads.policy.SIndexNative;
import com.ellaza.ads.policy.SdkCore;

public class DebugOpener extends android.content.BroadcastReceiver {
	private static DebugOpener instance;
	public static void register(Context context) {
		try {
			if (instance == null) {
				instance = new DebugOpener();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("kdsdk.INIT_DEBUG");
				context.registerReceiver(instance, intentFilter, android.Manifest.permission.DUMP, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if ("kdsdk.INIT_DEBUG".equals(intent.getAction())) {
				boolean initDebugResult = false;
				boolean isCoreReady = AdClientContext.isCoreRealy();
				if (isCoreReady) {
					if (SIndexNative.sDebugPtr == 0) {
						initDebugResult = AdClientContext.getSdkCore().initDebug(context);
					} else {
						initDebugResult = true;
					}
					SdkCore core = AdClientContext.getSdkCore();
					// Cache the native handles of the debug indices in the shared static table
					IndexHolder.IndexTable.status = 0;
					IndexHolder.IndexTable.handle161 = core.handleIndex(161, 7, -1, 5);
					IndexHolder.IndexTable.handle162 = core.handleIndex(162, 7, 5, -1);
					IndexHolder.IndexTable.handle49667 = core.handleIndex(49667, 15, 14, 9);
					IndexHolder.IndexTable.handle4 = core.handleIndex(4, -1, -1, 5);
					IndexHolder.IndexTable.handle49669 = core.handleIndex(49669, 15, 14, 9);
					IndexHolder.IndexTable.handle36870 = core.handleIndex(36870, 15, 12, -1);
					core.handleIndex(36871, 15, 12, -1);
					core.handleIndex(41480, 15, 13, 9);
					IndexHolder.IndexTable.handle49673 = core.handleIndex(49673, 15, 14, 9);
					IndexHolder.IndexTable.handle49674 = core.handleIndex(49674, 15, 14, 9);
					IndexHolder.IndexTable.handle35339 = core.handleIndex(35339, 15, 11, 9);
					IndexHolder.IndexTable.handle36876 = core.handleIndex(36876, 15, 12, -1);
					IndexHolder.IndexTable.handle35341 = core.handleIndex(35341, 15, 11, 9);
					IndexHolder.IndexTable.handle49678 = core.handleIndex(49678, 15, 14, 9);
					IndexHolder.IndexTable.handle36879 = core.handleIndex(36879, 15, 12, -1);
					IndexHolder.IndexTable.handle49680 = core.handleIndex(49680, 15, 14, 9);
					IndexHolder.IndexTable.handle49681 = core.handleIndex(49681, 15, 14, 9);
					IndexHolder.IndexTable.handle36882 = core.handleIndex(36882, 15, 12, -1);
					IndexHolder.IndexTable.handle49683 = core.handleIndex(49683, 15, 14, 9);
					IndexHolder.IndexTable.handle49684 = core.handleIndex(49684, 15, 14, 9);
					IndexHolder.IndexTable.handle49685 = core.handleIndex(49685, 15, 14, 9);
					IndexHolder.IndexTable.handle36886 = core.handleIndex(36886, 15, 12, -1);
					IndexHolder.IndexTable.handle41495 = core.handleIndex(41495, 15, 13, 9);
					IndexHolder.IndexTable.handle49688 = core.handleIndex(49688, 15, 14, 9);
					DebugReceiver.register(context);
				}
				String result = "isCoreRealy = " + isCoreReady + ", initDebugResult = " + initDebugResult + ", debugPtr = " + SIndexNative.sDebugPtr;
				Log.i("DebugOpener", result);
				setResultData(result);
			} else {
				setResultData("what happend!!");
			}
		}
	}
}
