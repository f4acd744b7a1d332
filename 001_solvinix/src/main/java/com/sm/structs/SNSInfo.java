/*
 * Flat public-field record of one post: its identifiers, a long UTC stamp, counts held as strings,
 * a nested SNSContent and author details.
 */
package com.sm.structs;

public class SNSInfo {
	public String Id;
	public long UTC;
	public String TrainId;
	public String FullName; 
	public String SNSId;
	/**
	 * The counts are strings, so callers must parse them before doing any arithmetic.
	 */
	public String CommentCount;
	public String FavourCount;
	public String DeviceId;
	public String PostId;
	public SNSContent Content;
	public String Author;
	public String SNStype;
	public String Gender;
	public String Avatar;
	public String ProfileUrl;
	public String Spam;
}
