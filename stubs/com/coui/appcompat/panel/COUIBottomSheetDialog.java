// Stand-in for the UI library's bottom-sheet dialog com.coui.appcompat.panel.COUIBottomSheetDialog.
package com.coui.appcompat.panel;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private COUIDraggableVerticalLinearLayout dragableLinearLayout;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The panel's drag handle holder; created on first use.
     */
    public COUIDraggableVerticalLinearLayout getDragableLinearLayout() {
        if (dragableLinearLayout == null) {
            dragableLinearLayout = new COUIDraggableVerticalLinearLayout(getContext());
        }
        return dragableLinearLayout;
    }
}
