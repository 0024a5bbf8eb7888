package unnamed;

/**
 * 一条评论
 */
public final class ItemData {
    // 评论者 uid
    public String uid;
    // 评论者昵称
    public String nick;
    // 被回复者昵称
    public String replyNick;
    // 评论内容
    public String content;
    // 评论 id
    public String commentId;
    // 显示的时间
    public String timeText;
    // 时间戳
    public long timestamp;
}
