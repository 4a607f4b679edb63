/*
 * Stand-in for the support library's ViewCompat (com.android.support:support-v4 27.1.1 is not
 * served). GraphView calls only postInvalidateOnAnimation, which the framework's View has.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
