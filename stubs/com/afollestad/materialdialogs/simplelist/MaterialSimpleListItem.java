// Stand-in for the material-dialogs library: a row of MaterialSimpleListAdapter.
package com.afollestad.materialdialogs.simplelist;

import android.content.Context;
import android.graphics.drawable.Drawable;


public class MaterialSimpleListItem {
    private final Builder builder;

    protected MaterialSimpleListItem(Builder builder) {
        this.builder = builder;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public CharSequence getContent() {
        return builder.content;
    }

    public int getBackgroundColor() {
        return builder.backgroundColor;
    }

    public Object getTag() {
        return builder.tag;
    }

    public static class Builder {
        private final Context context;
        Drawable icon;
        CharSequence content;
        int backgroundColor;
        Object tag;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder icon(int iconRes) {
            return icon(context.getDrawable(iconRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** The color behind the icon. */
        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MaterialSimpleListItem build() {
            return new MaterialSimpleListItem(this);
        }
    }
}
