/*
 * Finds the first position of a value in an int array, giving -1 for a null array or a missing
 * value.
 */
package util;

/**
 * Index lookup in an int array.
 */
public class TimeForwardIndex {

    public static int indexOf(int[] values, int value) {
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
