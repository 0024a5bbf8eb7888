package unnamed;

/**
 * 压缩数据格式错误。
 */
public class InflateException extends Exception {
}
