// Stand-in for MultiView's io.apptik.multiview.layoutmanagers.SnapperLinearLayoutManager (not served): the plain
// snapping LinearLayoutManager (see AbstractSnapperLLM); subclasses watch smoothScrollToPosition(int) to learn the
// item it settles on.
package io.apptik.multiview.layoutmanagers;

import android.content.Context;
import android.util.AttributeSet;

public class SnapperLinearLayoutManager extends AbstractSnapperLLM<SnapperLinearLayoutManager> {

    public SnapperLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SnapperLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
