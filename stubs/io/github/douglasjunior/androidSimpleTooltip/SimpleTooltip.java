// Stand-in for the SimpleTooltip library: a popup with the text beside the anchor view, on the
// side the gravity names (else over its middle). The stand-in draws no arrow and no overlay.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder builder;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        View anchor = builder.anchorView;
        TextView content = new TextView(builder.context);
        content.setText(builder.text);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(0xFF37474F);
        int padding = (int) (8 * builder.context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth() * 2 / 3, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        final PopupWindow popup = new PopupWindow(content, width, height);
        // A background lets the window see touches outside it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch)
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                }
            });
        popup.setAnimationStyle(builder.animated ? android.R.style.Animation_Dialog : 0);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + (anchor.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection())) {
            case Gravity.TOP:
                y = location[1] - height;
                break;
            case Gravity.BOTTOM:
                y = location[1] + anchor.getHeight();
                break;
            case Gravity.LEFT:
                x = location[0] - width;
                break;
            case Gravity.RIGHT:
                x = location[0] + anchor.getWidth();
                break;
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private boolean animated;
        /**
         * Both touch-dismiss flags start false in this stub, while the library dismisses on inside
         * and outside touches unless told otherwise.
         */
        private boolean dismissOnInsideTouch;
        private boolean dismissOnOutsideTouch;
        /**
         * Left unset, this stays 0, so the stub centres the tooltip over the anchor; the library
         * starts from Gravity.BOTTOM.
         */
        private int gravity;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder arrowDirection(int arrowDirection) {
            // No arrow is drawn.
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            // No overlay is drawn, which looks the same as a transparent one.
            return this;
        }

        /**
         * This stub checks nothing here, while the library throws when no context or anchor view
         * was given.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
