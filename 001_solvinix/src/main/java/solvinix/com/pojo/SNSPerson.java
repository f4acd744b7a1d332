/*
 * Five public string fields for a person; no logic here.
 */
package solvinix.com.pojo;

public class SNSPerson {
	public String Avatar;
	public String Avatar_large;
	public String UsrName;
	public String Gender;
	public String ProfileURL;
}
