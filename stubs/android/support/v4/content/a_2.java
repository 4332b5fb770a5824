/*
 * The support library's ContextCompat under its short name a_2: everything (getColor, ...) is
 * inherited from the real class.
 */
package android.support.v4.content;

public class a_2 extends ContextCompat {
}
