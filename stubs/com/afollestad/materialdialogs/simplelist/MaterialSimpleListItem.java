// Stand-in for the material-dialogs library: a row of MaterialSimpleListAdapter (short name b.b_2).
package com.afollestad.materialdialogs.simplelist;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.afollestad.materialdialogs.b.b_2;

public class MaterialSimpleListItem {
    private final Builder<?> builder;

    protected MaterialSimpleListItem(Builder<?> builder) {
        this.builder = builder;
    }

    public Drawable getIcon() {
        return builder.icon;
    }

    public CharSequence getContent() {
        return builder.content;
    }

    public CharSequence b() {
        return getContent();
    }

    public int getBackgroundColor() {
        return builder.backgroundColor;
    }

    public Object getTag() {
        return builder.tag;
    }

    public Object e() {
        return getTag();
    }

    /** B is the builder's own class, so chains from {@code new b.b_2.a_2(context)} keep it. */
    public static class Builder<B extends Builder<B>> {
        private final Context context;
        Drawable icon;
        CharSequence content;
        int backgroundColor;
        Object tag;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B icon(Drawable icon) {
            this.icon = icon;
            return self();
        }

        public B a(Drawable icon) {
            return icon(icon);
        }

        public B icon(int iconRes) {
            return icon(context.getDrawable(iconRes));
        }

        public B a(int iconRes) {
            return icon(iconRes);
        }

        public B content(CharSequence content) {
            this.content = content;
            return self();
        }

        public B a(CharSequence content) {
            return content(content);
        }

        public B content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public B b(int contentRes) {
            return content(contentRes);
        }

        /** The color behind the icon. */
        public B backgroundColor(int color) {
            this.backgroundColor = color;
            return self();
        }

        public B c(int color) {
            return backgroundColor(color);
        }

        public B tag(Object tag) {
            this.tag = tag;
            return self();
        }

        public B a(Object tag) {
            return tag(tag);
        }

        public b_2 build() {
            return new b_2(this);
        }

        public b_2 a() {
            return build();
        }
    }
}
