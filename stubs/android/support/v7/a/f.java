/* Stand-in for the support library's activity base class: a plain Activity. */
package android.support.v7.a;

public class f extends android.app.Activity {
}
