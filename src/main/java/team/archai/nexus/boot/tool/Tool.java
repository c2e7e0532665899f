package team.archai.nexus.boot.tool;

/**
 * 工具类
 */
public class Tool {

    /**
     * convert a value to int
     * @param value a Number, or a text of an int; null is 0
     * @return int value
     */
    public static int toInt(Object value) {
        if (null == value) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }

}
