/*
 * Snackbar content styled and wired by the host, which must call init before getStyleIds and
 * inflateViews, since both read context and mode. Mode 0 selects dismissible styles, the
 * dismissible text-size resource and a visible dismiss button; other modes use plain styles and
 * hide the button. Text set before inflateViews is held and applied there; afterwards setText
 * writes straight to the message view.
 */
package ui.snackbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.ViewGroupUtils;

import color.ColorUtil;
import res.Style;
import res.Styleable;

/**
 * Snackbar content with a scrollable message; in mode 0 it also shows a dismiss button.
 */
public class SnackbarContent implements ContentCallback {
    /**
     * Reused array rewritten by each getStyleIds call; inflateViews reads whatever it last held,
     * so getStyleIds must run before inflateViews for the mode's style to apply.
     */
    private final int[] styleIds = new int[2];
    private CharSequence text;
    private SnackbarListener listener;
    private Context context;
    private int mode;
    private TextView messageView;
    private ImageView dismissButton;
    private ScrollView scrollView;

    /**
     * Only the text comes from the builder; listener, context and mode arrive later through init.
     */
    private SnackbarContent(final Builder b) {
        this.text = b.text;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void inflateViews(final ViewGroup parent) {
        int parentPadStart;
        // With no explicit attribute set, values come from the default style attribute, then the
        // default style resource, both taken from styleIds.
        final TypedArray array = context.obtainStyledAttributes(null, Styleable.content, styleIds[0], styleIds[1]);
        final int gravity = array.getInt(Styleable.contentGravity, 0);

        parentPadStart = array.getDimensionPixelSize(Styleable.contentMarginStart, 0);

        final int parentPadding = array.getDimensionPixelSize(Styleable.contentMarginTop, 0);
        final int parentPadEnd = array.getDimensionPixelSize(Styleable.contentMarginEnd, 0);
        final int parentPadBottom = array.getDimensionPixelSize(Styleable.contentMarginBottom, 0);
        final ColorStateList messageColor = array.getColorStateList(Styleable.contentTextColor);
        array.recycle();

        messageView = parent.findViewById(res.Id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        scrollView = parent.findViewById(res.Id.scroll);
        final FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        contentParams.gravity = gravity;
        // setMargins fills left and right; the start and end calls then make those margins follow
        // the layout direction.
        contentParams.setMargins(parentPadStart, parentPadding, parentPadEnd, parentPadBottom);
        contentParams.setMarginStart(parentPadStart);
        contentParams.setMarginEnd(parentPadEnd);

        scrollView.setLayoutParams(contentParams);

        final float fontScale = context.getResources().getConfiguration().fontScale;
        final int textSize = mode == 0 ?
                context.getResources().getDimensionPixelSize(res.Dimen.dismissibleTextSize) :
                context.getResources().getDimensionPixelSize(res.Dimen.plainTextSize);
        // The size is given in pixels, so the platform's sp scaling does not apply and fontScale
        // is applied through FontScaleUtil instead.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) scaling.FontScaleUtil.getScaledSize(textSize, fontScale, 4));

        if (messageColor != null) {
            messageView.setTextColor(messageColor);
        }

        // Null or empty pending text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            messageView.setText(text);
        }

        dismissButton = parent.findViewById(res.Id.dismiss);

        if (mode == 0) {
            dismissButton.setVisibility(View.VISIBLE);

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShown();
                }
            });
        } else {
            dismissButton.setVisibility(View.GONE);
        }

        final int offset = context.getResources().getDimensionPixelOffset(res.Dimen.touchExtension);

        // Enlarge the dismiss button's touch area once it has been laid out
        dismissButton.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();

                // Takes the button's bounds in parent coordinates and grows them by offset on
                // every side, so 10,10,58,58 with offset 8 becomes 2,2,66,66; touches there are
                // sent to the button.
                ViewGroupUtils.getDescendantRect(parent, dismissButton, rect);
                rect.inset(-offset, -offset);
                parent.setTouchDelegate(new TouchDelegate(rect, dismissButton));
            }
        });
    }

    @Override
    public int getLayoutId() {
        return res.Layout.snackbarContent;
    }

    @Override
    public void init(final SnackbarListener l, final Context c, final int mode) {
        this.listener = l;
        this.context = c;
        this.mode = mode;
    }

    @Override
    public int clampWidth(final int width, final ViewGroup parent) {
        // Example: a parent measured at 720 with width 1000 gives 720.
        return Math.min(parent.getMeasuredWidth(), width);
    }


    @Override
    public void setText(final CharSequence text) {
        // Before inflateViews there is no message view, so the text is kept for inflateViews to
        // apply.
        if (messageView != null) {
            messageView.setText(text);
        } else {
            this.text = text;
        }
    }

    @Override
    public int[] getStyleIds() {
        if (mode == 0) {
            styleIds[0] = res.Attr.dismissibleContentStyle;
            styleIds[1] = ColorUtil.isDarkTheme(context) ? Style.dismissibleContentDark : Style.dismissibleContentLight;
        } else {
            styleIds[0] = res.Attr.plainContentStyle;
            styleIds[1] = ColorUtil.isDarkTheme(context) ? Style.plainContentDark : Style.plainContentLight;
        }

        return styleIds;
    }

    @Override
    public void updateMaxWidth(final ViewGroup parent, final int maxWidth) {
        final ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        final FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) layoutParams;

        // Needs inflateViews first, which sets both views. Example: maxWidth 600, parent padding
        // 16 and 16, margins 24 and 24 give a message width of 520.
        messageView.setMaxWidth(
                maxWidth -
                        parent.getPaddingLeft() -
                        parent.getPaddingRight() -
                        contentParams.leftMargin -
                        contentParams.rightMargin);
    }

    @Override
    public int getSlideDistance() {
        // Read from resources on each call; needs init first for the context.
        return context.getResources().getDimensionPixelSize(res.Dimen.slideDistance);
    }

    public static class Builder {
        /**
         * No builder method sets this, so built content starts with null text until setText is
         * called.
         */
        private CharSequence text;

        public Builder() {
        }

        public SnackbarContent build() {
            return new SnackbarContent(this);
        }
    }
}
