package team.archai.nexus.boot.tool;

/**
 * 工具类
 */
public class Tool {

    /**
     * convert a value to int
     * @param value a Number; null is 0
     * @return int value
     */
    public static int toInt(Object value) {
        if (null == value) {
            return 0;
        }
        return ((Number) value).intValue();
    }

}
