/*
 * Plain holder for a mutable int count starting at zero.
 */
package app.prefs;

public class Counter {
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
