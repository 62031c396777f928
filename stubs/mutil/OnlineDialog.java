// Stand-in for mutil.OnlineDialog, a remote notice that BaseActivity shows at the start of every
// screen. Here it is plain: it shows nothing and never touches the network.
package mutil;

import android.app.Activity;

public class OnlineDialog {
    public static void show(Activity activity, String url) {
    }
}
