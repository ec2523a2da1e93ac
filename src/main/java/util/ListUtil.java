/*
 * Null-tolerant collection helpers: size, element-wise equality, an index check and mapping.
 */
package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtil {

    /**
     * Converts one item; ListUtil.map calls it once per element in list order.
     */
    public interface Mapper<T, R> {
        R map(T item);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEqual(List<?> a, List<?> b) {
        // Two null lists are equal; one null and one non-null are not.
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // Elements are compared with EqualsUtil.isEqual, so null elements at the same position
            // match.
            if (!EqualsUtil.isEqual(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isInvalidIndex(List<?> list, int index) {
        // A null list makes every index invalid; valid indexes run from 0 to size minus 1.
        return list == null || index < 0 || index >= list.size();
    }

    public static <T, R> List<R> map(List<T> list, Mapper<T, R> mapper) {
        // A new list is always returned; a null input gives an empty one rather than null.
        List<R> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                result.add(mapper.map(item));
            }
        }
        return result;
    }
}
