package unnamed;

/**
 * 提供数学四舍五入计算功能。
 *
 */
public class MathUtil {
    /**
     * 对输入实型数值做四舍五入数字处理。
     * @param d 实型参数
     * @return 长整型数字
     */
    public static long round(final double d) {
        return (long) Math.floor(d + 0.5);
    }
}
