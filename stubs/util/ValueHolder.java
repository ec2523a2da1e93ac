// Stand-in for the app-wall library's value holder: just keeps one value.
package util;

public class ValueHolder<T> {

    private T value;

    public ValueHolder() {
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
