// Stand-in for zallenix.base.Rect of the native face/card engine (its library is not available).
package zallenix.base;

public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    /** values: x, y, width, height, as the engine hands them over; null or short gives zeros. */
    public Rect(int[] values) {
        if (values != null && values.length >= 4) {
            x = values[0];
            y = values[1];
            width = values[2];
            height = values[3];
        }
    }
}
