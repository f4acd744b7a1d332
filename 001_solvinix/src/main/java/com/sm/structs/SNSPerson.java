/*
 * Holds a user name, two avatar strings, the gender and a profile URL, all as text.
 */
package com.sm.structs;

public class SNSPerson {
	public String UsrName;
    public String Avatar;
    public String Avatar_large;
    public String Gender;
    public String ProfileURL;
}
