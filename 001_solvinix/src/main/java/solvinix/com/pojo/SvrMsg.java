/*
 * Holds a Result string and an SVRMsg payload typed only as Object.
 */
package solvinix.com.pojo;

public class SvrMsg{
	public String Result;
    public Object SVRMsg;
}
