/*
 * Declares a one-method test of a single value.
 */
package util;

public interface MusicPredicate<T> {

    boolean test(T t);
}
