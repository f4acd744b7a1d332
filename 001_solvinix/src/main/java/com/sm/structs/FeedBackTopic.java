/*
 * Adds version and sub-version strings to the ID, UTC, content and author fields.
 */
package com.sm.structs;

//意见反馈留言结构
public class FeedBackTopic {
	public String  ID;
	public String  Version;
	public String SubVersion;
	public String Content;
	public long UTC;
	public String Author;	
}
