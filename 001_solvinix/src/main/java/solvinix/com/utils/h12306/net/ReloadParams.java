/*
 * Plain holder pairing a passcode string with a content string; both start null and change only
 * through the setters.
 */
package solvinix.com.utils.h12306.net;

public class ReloadParams {
	private String passcode;
	private String content;
	
	public String getPasscode() {
		return passcode;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
}
