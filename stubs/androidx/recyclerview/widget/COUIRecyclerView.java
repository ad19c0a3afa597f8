// Stand-in for the UI library's list androidx.recyclerview.widget.COUIRecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class COUIRecyclerView extends RecyclerView {
    private boolean pointerDownAction = true;

    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePointerDownAction(boolean enable) {
        pointerDownAction = enable;
    }

    /**
     * A row that tells the list's divider decoration whether to draw its divider, and where it
     * starts.
     */
    public interface ICOUIDividerDecorationInterface {
        int getDividerStartInset();

        boolean drawDivider();

        View getDividerStartAlignView();
    }

    /** The list's divider between rows. */
    public static class COUIDividerItemDecoration extends DividerItemDecoration {
        public COUIDividerItemDecoration(Context context) {
            super(context, VERTICAL);
        }
    }
}
