/*
 * Five public string fields with no behaviour or defaults.
 */
package solvinix.com.pojo;

public class SNSContent {
    public String Content;
    public String Original;
    public String Thumbnail;
    public String Train;
    public String TrainInfo;
}
