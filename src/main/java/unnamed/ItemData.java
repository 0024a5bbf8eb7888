package unnamed;

/**
 * 数据载体类
 */
public final class ItemData {
    // 标题文本
    public String title;
    // 作者名称
    public String author;
    // 正文内容
    public String text;
    // 图片地址
    public String picUrl;
    // 来源信息
    public String source;
    // 创建时间
    public String createdAt;
    // 时间戳
    public long timestamp;
}
