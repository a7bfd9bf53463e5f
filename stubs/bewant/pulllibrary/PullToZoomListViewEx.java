// Stand-in for the pull-to-zoom list view library the app's author kept beside the app: here a
// plain ListView, which is all the app's code asks of it.
package bewant.pulllibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToZoomListViewEx extends ListView {

    public PullToZoomListViewEx(Context context) {
        super(context);
    }

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
