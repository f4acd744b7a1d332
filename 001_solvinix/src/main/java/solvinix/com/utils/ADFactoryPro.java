/*
 * Instance version of the ad-account picker, where the caller supplies the known pattern
 * characters and the ad type. isAdCanDisplay is called with its boolean argument set to true.
 * getKnownedAdIdByRule performs the same filter-and-cycle step without the display check and
 * returns only the id, or null.
 */
package solvinix.com.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sm.utils.AdSettingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solvinix.com.pojo.AdAccount;
import solvinix.com.pojo.AdBaseSettings;

public class ADFactoryPro {

	public ADFactoryPro() {

	}

	public AdAccount getADPlant(Context context, AdBaseSettings base, String[] known, int type) {

		AdAccount account = null;

		AdSettingManager manager = new AdSettingManager();
		// The current time is passed in, so the display decision is made for the moment of this
		// call.
		AdSettingManager.AdResult result = manager.isAdCanDisplay(context, type, base, System.currentTimeMillis(), true);

		//根据AdResult判断广告是否显示
		if(result.isEnable()){

			String pattern = filterKnownedPattern(base.getPattern(), known);

			if (!TextUtils.isEmpty(pattern)) {

				// The display count from AdResult indexes the filtered pattern modulo its length:
				// with "AB" and a count of 5, index 1 gives "B".
				String id = String.valueOf(pattern.charAt(result.getTimes() % pattern.length()));
				account = findAdAcountById(base.getChannels(), id);
			}
		}

		return account;
	}

	/**
	 * Returns the last channel whose id equals adId, or null when channels is null or nothing
	 * matches.
	 */
	public AdAccount findAdAcountById(ArrayList<AdAccount> channels, String adId) {

		AdAccount account = null;

		if (channels != null) {

			for (int i = 0; i < channels.size(); i++) {

				if (adId.equals(channels.get(i).getId())) {

					account = channels.get(i);
				}
			}
		}

		return account;

	}
	
	/**
	 * 过滤已知规则
	 * @param pattern
	 * @param known
	 * @return
	 */
	private String filterKnownedPattern(String pattern, String[] known) {

		String newPattern = "";

		if (!TextUtils.isEmpty(pattern)) {

			// 类型保护
			if (known != null && known.length > 0) {

				List<String> list = null;

				list = Arrays.asList(known);

				for (int i = 0; i < pattern.length(); i++) {

					String w = pattern.substring(i, i + 1);

					if (!list.contains(w)) {

						// Unknown characters become spaces instead of being cut out, which keeps
						// every index below pattern.length() valid; the spaces are stripped after
						// the loop.
						pattern = pattern.replace(pattern.substring(i, i + 1), " ");
					}
				}

				pattern = pattern.replace(" ", "");

				newPattern = pattern;
			}
		}

		return newPattern;
	}
	/**
	 * 根据规则获取可显示的广告id
	 * @param pattern 轮播规则
	 * @param known 已知规则
	 * @param index 广告显示指数
	 */
	public String getKnownedAdIdByRule(String pattern, String[] known, int index){
		
		String adId = null;
		
		String newPattern = filterKnownedPattern(pattern, known);
		
		if(!TextUtils.isEmpty(newPattern)){
			
			// Example: index 7 on the filtered pattern "ABC" gives 7 % 3 = 1, so "B"; adId stays
			// null when no character of the pattern is known.
			adId = String.valueOf(newPattern.charAt(index % newPattern.length()));
		}
		
		return adId;
	}

}
