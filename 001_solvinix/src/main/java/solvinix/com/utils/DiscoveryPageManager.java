/*
 * Caches discovery pages as files named from the prefix, the last URL path segment, a dash and the
 * settings version. savePage writes HTML under that name, and hasCachedPageFile looks it up. The
 * lookup also deletes every other prefixed file in the directory, including those of other pages,
 * so only the matching one survives.
 */
package solvinix.com.utils;

import android.text.TextUtils;

import java.io.File;

import solvinix.com.pojo.DiscoveryInfo;

public class DiscoveryPageManager {

	public static final String prefix = "cache_discovery_";

	/**
	 * 查找已缓存的页面文件, 并删除版本不符的缓存
	 * @param dicoverInfo
	 * @param path
	 */
	public static File hasCachedPageFile(DiscoveryInfo dicoverInfo, String path){

		File dpf = null;

		File file = new File(path);

		//1. 获取文件名
		String fileName = getRealUrlPageName(dicoverInfo.getUrl());

		File[] cacheFiles = file.listFiles();

		for (File cacheFile : cacheFiles) {

			String cacheFileName = cacheFile.getName();

			// Example: a url ending "a/page/" with version 3 gives "cache_discovery_page-3".
			String needFileName = String.format("%s%s-%s", prefix, fileName, dicoverInfo.getSettings().getVer());

			// Files without the prefix are neither returned nor deleted.
			if (cacheFileName.startsWith(prefix)) {

				//2. 找到版本合适的文件
				if(needFileName.equals(cacheFileName)){

					dpf = cacheFile;
				}else{

					//3. 将无用的文件删除
					cacheFile.delete();
				}
			}
		}

		return dpf;
	}

	/**
	 * 缓存提供的HTML到路径
	 * @param dicoverInfo
	 * @param path
	 * @param html
	 */
	public static void savePage(DiscoveryInfo dicoverInfo, String path, String html) {

		String name = getRealUrlPageName(dicoverInfo.getUrl());

		Common.writeFile(path, html, String.format("%s%s-%s", prefix, name, dicoverInfo.getSettings().getVer()), false, "utf-8");
	}

	/**
	 * 解析出URL尾部文件名称
	 * @param url
	 * @return
	 */
	public static String getRealUrlPageName(String url) {
		
		String fileName = null;

		if (!TextUtils.isEmpty(url)) {

			String realUrl;
			
			// The trailing slash is dropped first, so "a/page/" and "a/page" both give "page"; a
			// url with no slash is returned whole, since lastIndexOf yields -1.
			if(url.endsWith("/")){
				
				realUrl = url.substring(0, url.length() - 1);
			}else{
				
				realUrl = url;
			}

			fileName = realUrl.substring(realUrl.lastIndexOf("/") + 1);
		}

		return fileName;
	}

}
