/* Stand-in for the support library's activity base class, shrunk to this name: a plain Activity. */
package android.support.v7.a;

public class f extends android.app.Activity {
}
