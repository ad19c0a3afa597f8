// Stand-in for the UI library's dialog builder com.coui.appcompat.dialog.COUIAlertDialogBuilder.
package com.coui.appcompat.dialog;

import android.content.Context;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class COUIAlertDialogBuilder extends MaterialAlertDialogBuilder {

    public COUIAlertDialogBuilder(Context context) {
        super(context);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The header takes the title's place, as a custom title view.
     */
    public COUIAlertDialogBuilder setHeaderView(View view) {
        setCustomTitle(view);
        return this;
    }
}
