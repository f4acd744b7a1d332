package solvinix.com.pojo;

/**
 * 意见反馈回复。
 */
public class FeedBackReply {
    /**
     * Plain public fields with no constructor or checks, so every field may be null or zero until
     * set.
     */
    public String Author;//回复用户
    public String Content;//回复内容
    public String ID;
    public long UTC;//发起/回复的时间
}
