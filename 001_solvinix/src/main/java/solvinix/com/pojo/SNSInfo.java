/*
 * Plain public-field record. Counts are kept as strings, UTC is a raw long, and Content nests an
 * SNSContent.
 */
package solvinix.com.pojo;

public class SNSInfo {
	public String SNSId;
	public String Id;
	public long UTC;
	public String SNStype;
	public SNSContent Content;
	public String CommentCount;
	public String FavourCount;
	public String DeviceId;
	public String Author;
	public String TrainId;
	public String FullName;
	public String Gender;
	public String Avatar;
	public String ProfileUrl;
	public String Spam;
	public String PostId;
}
