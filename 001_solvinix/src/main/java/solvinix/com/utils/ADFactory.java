/*
 * Picks a splash ad account in three steps: AdSettingManager decides whether an ad may show now,
 * the configured pattern is filtered to the characters in Constants.AD_SPLASH, and the display
 * count cycles through it to choose a one-character channel id. That id is then matched against
 * the configured channels. A non-empty adId replaces the id from the pattern, but only once
 * display is allowed and the filtered pattern is non-empty.
 */
package solvinix.com.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sm.utils.AdSettingManager;
import com.sm.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.AdSplashSettings;

@Deprecated
public class ADFactory {

	@Deprecated
	public static AdAccount getADPlant(Context context, AdSplashSettings adConfig, boolean isToasted, String adId) {
		
		AdAccount account = null;

		AdSettingManager limitMgr = new AdSettingManager();
		int type = 1;
		AdSettingManager.AdResult result = limitMgr.isAdCanDisplay(context, type, adConfig, System.currentTimeMillis(), isToasted);

		if (result.isEnable()) {

			String pattern = ADFactory.filterKnownedPattern(adConfig.getPattern(), Constants.AD_SPLASH);

			if (!TextUtils.isEmpty(pattern)) {

				// Example: a filtered pattern "ABB" with getTimes() of 4 gives index 4 % 3 = 1, so
				// id "B".
				String id = String.valueOf(pattern.charAt(result.getTimes() % pattern.length()));

				if (!TextUtils.isEmpty(adId)) {
					
					id = adId;
				}
				
				account = ADFactory.findAdAcountById(adConfig.getChannels(), id);

			}
		}
		
		return account;
	}
	
	@Deprecated
	public static AdAccount getADPlant(Context context, AdSplashSettings adConfig, boolean isToasted) {
		return getADPlant(context, adConfig, isToasted, null);
	}
	
	@Deprecated
	public static String filterKnownedPattern(String pattern, String[] known) {

		String newPattern = "";

		// Returns an empty string when pattern is empty or known is null or empty; otherwise only
		// the characters listed in known remain, e.g. "AxBx" with known {"A","B"} becomes "AB".
		if (!TextUtils.isEmpty(pattern)) {

			// 类型保护
			if (known != null && known.length > 0) {

				//过滤已知模式
				List<String> list = null;

				list = Arrays.asList(known);

				for (int i = 0; i < pattern.length(); i++) {

					String w = pattern.substring(i, i + 1);

					if (!list.contains(w)) {

						// The character is replaced by a space rather than deleted, so the length
						// stays the same and index i stays valid; replace also blanks its later
						// occurrences.
						pattern = pattern.replace(pattern.substring(i, i + 1), " ");
					}
				}

				pattern = pattern.replace(" ", "");

				newPattern = pattern;
			}
		}

		return newPattern;
	}

	@Deprecated
	public static AdAccount findAdAcountById(ArrayList<AdAccount> channels, String adId) {

		AdAccount account = null;

		if (channels != null) {

			for (int i = 0; i < channels.size(); i++) {

				// The loop does not stop at a match, so when several channels share an id the last
				// one is returned; the result is null when none match.
				if (adId.equals(channels.get(i).getId())) {

					account = channels.get(i);
				}
			}
		}

		return account;

	}

}
