// Stand-in for the UI library's panel container com.coui.appcompat.panel.COUIDraggableVerticalLinearLayout.
package com.coui.appcompat.panel;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A vertical container whose first child is the drag handle.
 */
public class COUIDraggableVerticalLinearLayout extends LinearLayout {
    private final ImageView dragView;

    public COUIDraggableVerticalLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        dragView = new ImageView(context);
        addView(dragView);
    }

    public ImageView getDragView() {
        return dragView;
    }
}
