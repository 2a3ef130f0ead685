// Stand-in for the material-dialogs library: a real Dialog built in code.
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
 * prompt and the positive / negative / neutral buttons. Every dialog is made by a Builder.
 */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallbackSingleChoice {
        /** Returns whether the click may select the item (when called on every click). */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        /** Returns whether the click may change the selection (when called on every click). */
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    private final Builder builder;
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

    MaterialDialog(Builder builder) {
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
                    builder.adapter.itemClicked(this, position));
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
            if (!builder.singleChoiceCallback.onSelection(this, view, position, builder.items[position])) {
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
        builder.singleChoiceCallback.onSelection(this, itemView, selectedIndex, text);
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
        return builder.multiChoiceCallback.onSelection(this, which.toArray(new Integer[0]),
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
        MaterialDialog self = this;
        SingleButtonCallback callback = which == DialogAction.POSITIVE ? builder.onPositive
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

    public final void setActionButton(DialogAction which, CharSequence text) {
        Button button = getActionButton(which);
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    public final void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
    }

    public final View getCustomView() {
        return builder.customView;
    }

    public final void setProgress(int value) {
        progress = value;
        showProgress();
    }

    public final void incrementProgress(int by) {
        setProgress(progress + by);
    }

    public final int getCurrentProgress() {
        return progress;
    }

    public final int getMaxProgress() {
        return builder.progressMax;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /** Collects the dialog's settings. */
    public static class Builder {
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
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        SingleButtonCallback onNeutral;
        SingleButtonCallback onAny;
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
        InputCallback inputCallback;
        int inputType = -1;
        int inputMinLength;
        int inputMaxLength = -1;
        CharSequence promptText;
        boolean promptChecked;
        CompoundButton.OnCheckedChangeListener promptListener;

        public Builder(Context context) {
            this.context = context;
        }


        // Title, content and icon.

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(int contentRes, boolean html) {
            return html ? content(Html.fromHtml(context.getString(contentRes), Html.FROM_HTML_MODE_LEGACY))
                    : content(contentRes);
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder iconRes(int iconRes) {
            return icon(context.getDrawable(iconRes));
        }

        public Builder limitIconToDefaultSize() {
            this.limitIconToDefaultSize = true;
            return this;
        }

        // Custom view.

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // No check against content or items set alongside; the library throws
            // IllegalStateException when a custom view is combined with either.
            this.customView = LayoutInflater.from(context).inflate(layoutRes, null);
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        // Lists.

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder itemsDisabledIndices(Integer... indices) {
            disabledIndices.clear();
            disabledIndices.addAll(Arrays.asList(indices));
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        /** Calls the single choice callback on every click instead of on the positive button. */
        public Builder alwaysCallSingleChoiceCallback() {
            this.alwaysCallSingleChoiceCallback = true;
            return this;
        }

        /** Preselects the given indices (null entries are skipped). */
        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        /** Calls the multi choice callback on every click instead of on the positive button. */
        public Builder alwaysCallMultiChoiceCallback() {
            this.alwaysCallMultiChoiceCallback = true;
            return this;
        }

        /** The layout manager the app passes (always null) is ignored: the list is a ListView. */
        public Builder adapter(MaterialSimpleListAdapter adapter, Object layoutManager) {
            this.adapter = adapter;
            return this;
        }

        // Buttons.

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            this.onAny = callback;
            return this;
        }

        // Behaviour and listeners.

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Whether a button click dismisses the dialog after its callbacks (default true). */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        // Progress.

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.progressIndeterminate = indeterminate;
            this.progressMax = max;
            this.progressShowMinMax = showMinMax;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            return progress(indeterminate, max, false);
        }

        /** An indeterminate progress drawn as a horizontal bar instead of a circle. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.progressHorizontal = horizontal;
            return this;
        }

        // Input.

        /** Hint and prefill are string resources (0: none); an empty input is refused unless allowEmpty. */
        public Builder input(int hintRes, int prefillRes, boolean allowEmpty, InputCallback callback) {
            this.inputHint = hintRes == 0 ? null : context.getText(hintRes);
            this.inputPrefill = prefillRes == 0 ? null : context.getText(prefillRes);
            this.inputAllowEmpty = allowEmpty;
            this.inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /** Lengths outside min..max (max -1: no upper bound) disable the positive button. */
        public Builder inputRange(int minLength, int maxLength) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            return this;
        }

        // Check box prompt.

        public Builder checkBoxPrompt(CharSequence text, boolean checked,
                CompoundButton.OnCheckedChangeListener listener) {
            this.promptText = text;
            this.promptChecked = checked;
            this.promptListener = listener;
            return this;
        }

        // Finishing.

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
