// Stand-in for amlcurran's ShowcaseView: an overlay on the activity's content showing a text by its
// target, with an OK button. Clicking the overlay or the button hides it and calls the listener.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Only a dimmed backdrop with the text; the library also draws a highlight round the target.
 */
public class ShowcaseView extends FrameLayout {

    private final Activity activity;
    private final LinearLayout panel;
    private final TextView textView;
    private ViewTarget target;
    private SimpleShowcaseEventListener listener;

    protected ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xC0000000);
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(activity);
        textView.setTextColor(0xFFFFFFFF);
        panel.addView(textView);
        Button button = new Button(activity);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        panel.addView(button);
        addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Adds the overlay to the activity's content, the text away from the target's half of the screen. */
    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View targetView = target == null ? null : target.getView();
        if (targetView != null && content.getHeight() > 0) {
            int[] location = new int[2];
            targetView.getLocationInWindow(location);
            boolean targetOnTop = location[1] + targetView.getHeight() / 2 < content.getHeight() / 2;
            ((FrameLayout.LayoutParams) panel.getLayoutParams()).gravity = targetOnTop ? Gravity.BOTTOM : Gravity.TOP;
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseViewDidHide(this);
        }
    }

    public static class Builder {

        /** Always an l, the most derived type. */
        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            this(activity, false);
        }

        /** The style flag chooses the look of the real library; here there is one look. */
        public Builder(Activity activity, boolean useNewStyle) {
            showcaseView = new ShowcaseView(activity);
        }

        public Builder withMaterialShowcase() {
            return this;
        }

        public Builder setTarget(ViewTarget target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setStyle(int theme) {
            // The overlay has one look; the theme is not applied.
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.textView.setText(resId);
            return this;
        }

        public Builder setShowcaseEventListener(SimpleShowcaseEventListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        /** Builds the showcase and shows it. */
        public ShowcaseView build() {
            showcaseView.show();
            return showcaseView;
        }
    }
}
