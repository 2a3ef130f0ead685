// Stand-in for the material-dialogs library: a real Dialog built in code (short name f).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A vertical layout of title (with icon), content, custom view, list, progress, input, check box
 * prompt and the positive / negative / neutral buttons. Every dialog is made by a Builder and is
 * an {@link f}, so callbacks hand it on as one.
 */
public class MaterialDialog extends Dialog {

    /** Button callback as a lambda sees it: the most derived dialog and action types. */
    public interface OnButton {
        void onClick(f dialog, DialogAction which);
    }

    public interface SingleButtonCallback extends OnButton {
        void onClick(MaterialDialog dialog, DialogAction which);

        @Override
        default void onClick(f dialog, DialogAction which) {
            onClick((MaterialDialog) dialog, which);
        }
    }

    /** Input callback as a lambda sees it. */
    public interface OnInput {
        void onInput(f dialog, CharSequence input);
    }

    public interface InputCallback extends OnInput {
        void onInput(MaterialDialog dialog, CharSequence input);

        @Override
        default void onInput(f dialog, CharSequence input) {
            onInput((MaterialDialog) dialog, input);
        }
    }

    public interface ListCallbackSingleChoice {
        /** Returns whether the click may select the item (when called on every click). */
        boolean onSelection(f dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        /** Returns whether the click may change the selection (when called on every click). */
        boolean onSelection(f dialog, Integer[] which, CharSequence[] text);
    }

    private final Builder<?> builder;
    private final TextView contentView;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private EditText inputView;
    private int selectedIndex;
    private volatile int progress;
    private volatile boolean cancelled;

    MaterialDialog(Builder<?> builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(8));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(builder.icon);
            int size = builder.limitIconToDefaultSize ? dp(48) : ViewGroup.LayoutParams.WRAP_CONTENT;
            titleRow.addView(iconView, new LinearLayout.LayoutParams(size, size));
        }
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(20);
            titleView.setPadding(builder.icon != null ? dp(16) : 0, 0, 0, 0);
            titleRow.addView(titleView);
        }
        if (titleRow.getChildCount() > 0) {
            root.addView(titleRow);
        }

        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setPadding(0, dp(12), 0, dp(12));
        contentView.setGravity(builder.contentGravity != null ? builder.contentGravity.gravity : Gravity.START);
        contentView.setText(builder.content);
        contentView.setVisibility(builder.content != null ? View.VISIBLE : View.GONE);
        root.addView(contentView);

        if (builder.customView != null) {
            View custom = builder.customView;
            if (builder.wrapCustomViewInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom);
        }

        if (builder.items != null || builder.adapter != null) {
            root.addView(buildList(context));
        }

        if (builder.progressMax >= 0) {
            boolean horizontal = !builder.progressIndeterminate || builder.progressHorizontal;
            progressBar = horizontal
                    ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(context);
            progressBar.setIndeterminate(builder.progressIndeterminate);
            progressBar.setMax(builder.progressMax);
            root.addView(progressBar);
            if (builder.progressShowMinMax) {
                progressLabel = new TextView(context);
                progressLabel.setGravity(Gravity.END);
                root.addView(progressLabel);
            }
            showProgress();
        }

        if (builder.inputCallback != null) {
            inputView = new EditText(context);
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            if (builder.inputType != -1) {
                inputView.setInputType(builder.inputType);
            }
            root.addView(inputView);
        }

        if (builder.promptText != null) {
            CheckBox promptCheckBox = new CheckBox(context);
            promptCheckBox.setText(builder.promptText);
            promptCheckBox.setChecked(builder.promptChecked);
            promptCheckBox.setOnCheckedChangeListener(builder.promptListener);
            root.addView(promptCheckBox);
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
        neutralButton = addButton(buttonBar, DialogAction.NEUTRAL, builder.neutralText);
        View spacer = new View(context);
        buttonBar.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1));
        negativeButton = addButton(buttonBar, DialogAction.NEGATIVE, builder.negativeText);
        positiveButton = addButton(buttonBar, DialogAction.POSITIVE, builder.positiveText);
        root.addView(buttonBar);

        if (inputView != null) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkInputLength();
                }
            });
            checkInputLength();
        }

        setContentView(root);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        setOnShowListener(builder.showListener);
        setOnDismissListener(builder.dismissListener);
        setOnCancelListener(builder.cancelListener);
    }

    private ListView buildList(Context context) {
        listView = new ListView(context);
        if (builder.adapter != null) {
            listView.setAdapter(builder.adapter);
            listView.setOnItemClickListener((parent, view, position, id) ->
                    builder.adapter.itemClicked((f) this, position));
            return listView;
        }
        boolean single = builder.singleChoiceCallback != null;
        boolean multi = builder.multiChoiceCallback != null;
        int rowLayout = single ? android.R.layout.simple_list_item_single_choice
                : multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<CharSequence>(context, rowLayout, builder.items) {
            @Override
            public boolean isEnabled(int position) {
                return !builder.disabledIndices.contains(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setEnabled(isEnabled(position));
                return row;
            }
        });
        if (single) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            selectedIndex = builder.selectedIndex;
            if (selectedIndex >= 0) {
                listView.setItemChecked(selectedIndex, true);
            }
        } else if (multi) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            for (Integer index : builder.selectedIndices) {
                if (index != null) {
                    listView.setItemChecked(index, true);
                }
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(view, position));
        return listView;
    }

    private void onItemClick(View view, int position) {
        if (builder.multiChoiceCallback != null) {
            // The list has already toggled the row.
            if (builder.alwaysCallMultiChoiceCallback && !notifyMultiChoice()) {
                listView.setItemChecked(position, !listView.isItemChecked(position));
            }
            return;
        }
        if (builder.singleChoiceCallback == null) {
            return;
        }
        int previous = selectedIndex;
        selectedIndex = position;
        if (builder.alwaysCallSingleChoiceCallback) {
            if (!builder.singleChoiceCallback.onSelection((f) this, view, position, builder.items[position])) {
                selectedIndex = previous;
                if (previous >= 0) {
                    listView.setItemChecked(previous, true);
                } else {
                    listView.setItemChecked(position, false);
                }
            }
        } else if (builder.positiveText == null) {
            // Without a positive button a click is the choice.
            notifySingleChoice();
            if (builder.autoDismiss) {
                dismiss();
            }
        }
    }

    private void notifySingleChoice() {
        CharSequence text = selectedIndex >= 0 ? builder.items[selectedIndex] : null;
        View itemView = selectedIndex >= 0
                ? listView.getChildAt(selectedIndex - listView.getFirstVisiblePosition()) : null;
        builder.singleChoiceCallback.onSelection((f) this, itemView, selectedIndex, text);
    }

    private boolean notifyMultiChoice() {
        List<Integer> which = new ArrayList<>();
        List<CharSequence> text = new ArrayList<>();
        for (int i = 0; i < builder.items.length; i++) {
            if (listView.isItemChecked(i)) {
                which.add(i);
                text.add(builder.items[i]);
            }
        }
        return builder.multiChoiceCallback.onSelection((f) this, which.toArray(new Integer[0]),
                text.toArray(new CharSequence[0]));
    }

    private Button addButton(LinearLayout bar, DialogAction which, CharSequence text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> onActionClick(which));
        bar.addView(button);
        return button;
    }

    /** A button click: its callback, then onAny, then input / choice callbacks on positive. */
    private void onActionClick(DialogAction which) {
        f self = (f) this;
        OnButton callback = which == DialogAction.POSITIVE ? builder.onPositive
                : which == DialogAction.NEGATIVE ? builder.onNegative : builder.onNeutral;
        if (callback != null) {
            callback.onClick(self, which);
        }
        if (builder.onAny != null) {
            builder.onAny.onClick(self, which);
        }
        if (which == DialogAction.POSITIVE) {
            if (builder.inputCallback != null) {
                builder.inputCallback.onInput(self, inputView.getText());
            }
            if (builder.singleChoiceCallback != null && !builder.alwaysCallSingleChoiceCallback) {
                notifySingleChoice();
            }
            if (builder.multiChoiceCallback != null && !builder.alwaysCallMultiChoiceCallback) {
                notifyMultiChoice();
            }
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private void checkInputLength() {
        int length = inputView.length();
        boolean valid = (builder.inputAllowEmpty || length > 0)
                && length >= builder.inputMinLength
                && (builder.inputMaxLength <= 0 || length <= builder.inputMaxLength);
        positiveButton.setEnabled(valid);
    }

    private void showProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            progressBar.post(this::showProgress);
            return;
        }
        progressBar.setProgress(progress);
        if (progressLabel != null) {
            progressLabel.setText(progress + "/" + builder.progressMax);
        }
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    public final Button getActionButton(DialogAction which) {
        return which == DialogAction.POSITIVE ? positiveButton
                : which == DialogAction.NEGATIVE ? negativeButton : neutralButton;
    }

    public final Button a(b_2 which) {
        return getActionButton((DialogAction) which);
    }

    public final void setActionButton(DialogAction which, CharSequence text) {
        Button button = getActionButton(which);
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public final void a(b_2 which, CharSequence text) {
        setActionButton((DialogAction) which, text);
    }

    public final void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
    }

    public final void a(CharSequence content) {
        setContent(content);
    }

    public final View getCustomView() {
        return builder.customView;
    }

    public final View i() {
        return getCustomView();
    }

    public final void setProgress(int value) {
        progress = value;
        showProgress();
    }

    public final void b(int value) {
        setProgress(value);
    }

    public final void incrementProgress(int by) {
        setProgress(progress + by);
    }

    public final void a(int by) {
        incrementProgress(by);
    }

    public final int getCurrentProgress() {
        return progress;
    }

    public final int j() {
        return getCurrentProgress();
    }

    public final int getMaxProgress() {
        return builder.progressMax;
    }

    public final int k() {
        return getMaxProgress();
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean l() {
        return isCancelled();
    }

    /**
     * Collects the dialog's settings; B is the builder's own class, so chains started from
     * {@code new f.a_2(context)} stay of that type.
     */
    public static class Builder<B extends Builder<B>> {
        final Context context;
        CharSequence title;
        CharSequence content;
        GravityEnum contentGravity;
        Drawable icon;
        boolean limitIconToDefaultSize;
        View customView;
        boolean wrapCustomViewInScroll;
        CharSequence[] items;
        final Set<Integer> disabledIndices = new HashSet<>();
        int selectedIndex = -1;
        ListCallbackSingleChoice singleChoiceCallback;
        boolean alwaysCallSingleChoiceCallback;
        Integer[] selectedIndices;
        ListCallbackMultiChoice multiChoiceCallback;
        boolean alwaysCallMultiChoiceCallback;
        MaterialSimpleListAdapter adapter;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        OnButton onPositive;
        OnButton onNegative;
        OnButton onNeutral;
        OnButton onAny;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        boolean autoDismiss = true;
        DialogInterface.OnShowListener showListener;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;
        int progressMax = -1;
        boolean progressIndeterminate;
        boolean progressShowMinMax;
        boolean progressHorizontal;
        CharSequence inputHint;
        CharSequence inputPrefill;
        boolean inputAllowEmpty;
        OnInput inputCallback;
        int inputType = -1;
        int inputMinLength;
        int inputMaxLength = -1;
        CharSequence promptText;
        boolean promptChecked;
        CompoundButton.OnCheckedChangeListener promptListener;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        // Title, content and icon.

        public B title(CharSequence title) {
            this.title = title;
            return self();
        }

        public B a(CharSequence title) {
            return title(title);
        }

        public B title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public B a(int titleRes) {
            return title(titleRes);
        }

        public B content(CharSequence content) {
            this.content = content;
            return self();
        }

        public B b(CharSequence content) {
            return content(content);
        }

        public B content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public B e(int contentRes) {
            return content(contentRes);
        }

        public B content(int contentRes, boolean html) {
            return html ? content(Html.fromHtml(context.getString(contentRes), Html.FROM_HTML_MODE_LEGACY))
                    : content(contentRes);
        }

        public B a(int contentRes, boolean html) {
            return content(contentRes, html);
        }

        public B contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return self();
        }

        public B b(GravityEnum gravity) {
            return contentGravity(gravity);
        }

        public B icon(Drawable icon) {
            this.icon = icon;
            return self();
        }

        public B a(Drawable icon) {
            return icon(icon);
        }

        public B iconRes(int iconRes) {
            return icon(context.getDrawable(iconRes));
        }

        public B d(int iconRes) {
            return iconRes(iconRes);
        }

        public B limitIconToDefaultSize() {
            this.limitIconToDefaultSize = true;
            return self();
        }

        public B f() {
            return limitIconToDefaultSize();
        }

        // Custom view.

        public B customView(int layoutRes, boolean wrapInScrollView) {
            this.customView = LayoutInflater.from(context).inflate(layoutRes, null);
            this.wrapCustomViewInScroll = wrapInScrollView;
            return self();
        }

        public B b(int layoutRes, boolean wrapInScrollView) {
            return customView(layoutRes, wrapInScrollView);
        }

        // Lists.

        public B items(CharSequence... items) {
            this.items = items;
            return self();
        }

        public B a(CharSequence... items) {
            return items(items);
        }

        public B items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public B h(int arrayRes) {
            return items(arrayRes);
        }

        public B itemsDisabledIndices(Integer... indices) {
            disabledIndices.clear();
            disabledIndices.addAll(Arrays.asList(indices));
            return self();
        }

        public B a(Integer... indices) {
            return itemsDisabledIndices(indices);
        }

        public B itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return self();
        }

        public B a(int selectedIndex, ListCallbackSingleChoice callback) {
            return itemsCallbackSingleChoice(selectedIndex, callback);
        }

        /** Calls the single choice callback on every click instead of on the positive button. */
        public B alwaysCallSingleChoiceCallback() {
            this.alwaysCallSingleChoiceCallback = true;
            return self();
        }

        public B d() {
            return alwaysCallSingleChoiceCallback();
        }

        /** Preselects the given indices (null entries are skipped). */
        public B itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return self();
        }

        public B a(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            return itemsCallbackMultiChoice(selectedIndices, callback);
        }

        /** Calls the multi choice callback on every click instead of on the positive button. */
        public B alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoiceCallback = true;
            return self();
        }

        public B e() {
            return alwaysCallMultiChoiceCallback();
        }

        /** The layout manager the app passes (always null) is ignored: the list is a ListView. */
        public B adapter(MaterialSimpleListAdapter adapter, Object layoutManager) {
            this.adapter = adapter;
            return self();
        }

        public B a(MaterialSimpleListAdapter adapter, Object layoutManager) {
            return adapter(adapter, layoutManager);
        }

        // Buttons.

        public B positiveText(CharSequence text) {
            this.positiveText = text;
            return self();
        }

        public B c(CharSequence text) {
            return positiveText(text);
        }

        public B positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public B i(int textRes) {
            return positiveText(textRes);
        }

        public B negativeText(CharSequence text) {
            this.negativeText = text;
            return self();
        }

        public B e(CharSequence text) {
            return negativeText(text);
        }

        public B negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public B m(int textRes) {
            return negativeText(textRes);
        }

        public B neutralText(CharSequence text) {
            this.neutralText = text;
            return self();
        }

        public B d(CharSequence text) {
            return neutralText(text);
        }

        public B neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public B k(int textRes) {
            return neutralText(textRes);
        }

        public B onPositive(OnButton callback) {
            this.onPositive = callback;
            return self();
        }

        public B a(OnButton callback) {
            return onPositive(callback);
        }

        public B onNegative(OnButton callback) {
            this.onNegative = callback;
            return self();
        }

        public B b(OnButton callback) {
            return onNegative(callback);
        }

        public B onNeutral(OnButton callback) {
            this.onNeutral = callback;
            return self();
        }

        public B c(OnButton callback) {
            return onNeutral(callback);
        }

        public B onAny(OnButton callback) {
            this.onAny = callback;
            return self();
        }

        public B d(OnButton callback) {
            return onAny(callback);
        }

        // Behaviour and listeners.

        public B cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public B b(boolean cancelable) {
            return cancelable(cancelable);
        }

        public B canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return self();
        }

        public B c(boolean canceledOnTouchOutside) {
            return canceledOnTouchOutside(canceledOnTouchOutside);
        }

        /** Whether a button click dismisses the dialog after its callbacks (default true). */
        public B autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return self();
        }

        public B d(boolean autoDismiss) {
            return autoDismiss(autoDismiss);
        }

        public B showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return self();
        }

        public B a(DialogInterface.OnShowListener listener) {
            return showListener(listener);
        }

        public B dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return self();
        }

        public B a(DialogInterface.OnDismissListener listener) {
            return dismissListener(listener);
        }

        public B cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return self();
        }

        public B a(DialogInterface.OnCancelListener listener) {
            return cancelListener(listener);
        }

        // Progress.

        public B progress(boolean indeterminate, int max, boolean showMinMax) {
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            this.progressShowMinMax = showMinMax;
            return self();
        }

        public B a(boolean indeterminate, int max, boolean showMinMax) {
            return progress(indeterminate, max, showMinMax);
        }

        public B progress(boolean indeterminate, int max) {
            return progress(indeterminate, max, false);
        }

        public B a(boolean indeterminate, int max) {
            return progress(indeterminate, max);
        }

        /** An indeterminate progress drawn as a horizontal bar instead of a circle. */
        public B progressIndeterminateStyle(boolean horizontal) {
            this.progressHorizontal = horizontal;
            return self();
        }

        public B a(boolean horizontal) {
            return progressIndeterminateStyle(horizontal);
        }

        // Input.

        /** Hint and prefill are string resources (0: none); an empty input is refused unless allowEmpty. */
        public B input(int hintRes, int prefillRes, boolean allowEmpty, OnInput callback) {
            this.inputHint = hintRes == 0 ? null : context.getText(hintRes);
            this.inputPrefill = prefillRes == 0 ? null : context.getText(prefillRes);
            this.inputAllowEmpty = allowEmpty;
            this.inputCallback = callback;
            return self();
        }

        public B a(int hintRes, int prefillRes, boolean allowEmpty, OnInput callback) {
            return input(hintRes, prefillRes, allowEmpty, callback);
        }

        public B inputType(int type) {
            this.inputType = type;
            return self();
        }

        public B p(int type) {
            return inputType(type);
        }

        /** Lengths outside min..max (max -1: no upper bound) disable the positive button. */
        public B inputRange(int minLength, int maxLength) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            return self();
        }

        public B a(int minLength, int maxLength) {
            return inputRange(minLength, maxLength);
        }

        // Check box prompt.

        public B checkBoxPrompt(CharSequence text, boolean checked,
                CompoundButton.OnCheckedChangeListener listener) {
            this.promptText = text;
            this.promptChecked = checked;
            this.promptListener = listener;
            return self();
        }

        public B a(CharSequence text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            return checkBoxPrompt(text, checked, listener);
        }

        // Finishing.

        public f build() {
            return new f(this);
        }

        public f h() {
            return build();
        }

        public f show() {
            f dialog = build();
            dialog.show();
            return dialog;
        }

        public f i() {
            return show();
        }
    }
}
