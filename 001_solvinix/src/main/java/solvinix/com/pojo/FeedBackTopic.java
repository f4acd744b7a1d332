package solvinix.com.pojo;

/**
 * 意见反馈话题。
 */
public class FeedBackTopic {
    public String Author;//话题发起用户
    public String Content;//话题内容
    /**
     * Not validated here; nothing in this class stops two topics sharing an ID.
     */
    public String ID;//话题ID
    public long UTC;//发起/回复的时间
    public String Version;//版本号
    public String SubVersion;//版本子号
}
