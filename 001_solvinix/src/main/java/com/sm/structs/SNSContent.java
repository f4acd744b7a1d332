/*
 * Holds text content, original and thumbnail strings, plus two train description strings.
 */
package com.sm.structs;

public class SNSContent {
	public String Content;
	public String Original;
	public String Thumbnail;
	public String Train;
	public String TrainInfo;
}
