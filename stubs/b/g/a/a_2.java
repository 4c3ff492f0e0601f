// Stand-in for the unserved swipe-actions library (b.g.a): a row that has actions behind it and says how wide they are.
package b.g.a;

public interface a_2 {
    /** Width of the actions behind the row, in pixels. */
    float a();
}
