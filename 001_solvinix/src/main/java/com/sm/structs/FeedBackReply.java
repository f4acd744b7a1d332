/*
 * Mutable public-field holder for an ID, a long UTC stamp, content and author.
 */
package com.sm.structs;

public class FeedBackReply {
	public String ID;
	public long UTC;
	public String Content;
	public String Author;
}
