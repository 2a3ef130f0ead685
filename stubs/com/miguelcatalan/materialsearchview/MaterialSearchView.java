// Stand-in for miguelcatalan's MaterialSearchView: a FrameLayout holding a back button and a search
// field, hidden until opened (by showSearch or its menu item). Opening runs the reveal or fade of
// AnimationUtil; submitting the field (IME action) calls the query listener.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

public class MaterialSearchView extends FrameLayout {

    private final LinearLayout searchBar;
    private final EditText searchField;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private boolean searchOpen;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Custom XML attributes such as background, icons, hint and text colour are not read here,
        // unlike the library; the bar is always white.
        searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setBackgroundColor(0xFFFFFFFF);

        ImageButton backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchBar.addView(backButton);

        searchField = new EditText(context);
        searchField.setSingleLine(true);
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener != null && searchOpen) {
                    queryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchBar.addView(searchField, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        addView(searchBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    private void submitQuery() {
        String query = searchField.getText().toString();
        if (query.trim().isEmpty()) {
            return;
        }
        // A listener that does not keep the search to itself (returns false) lets it close.
        if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchField.setText(null);
        searchOpen = true;
        setVisibility(View.VISIBLE);
        AnimationUtil.AnimationListener animationListener = new AnimationUtil.AnimationListener() {
            @Override
            public boolean onAnimationStart(View v) {
                return false;
            }

            @Override
            public boolean onAnimationEnd(View v) {
                return false;
            }

            @Override
            public boolean onAnimationCancel(View v) {
                return false;
            }
        };
        // The circular reveal needs a laid-out view; before layout the bar fades in instead.
        if (searchBar.isAttachedToWindow() && searchBar.getWidth() > 0) {
            AnimationUtil.reveal(searchBar, animationListener);
        } else {
            AnimationUtil.fadeInView(searchBar, AnimationUtil.ANIMATION_DURATION_SHORT, animationListener);
        }
        // Only focus is requested here; the library also opens the soft keyboard when the field
        // gains focus and hides it again on close.
        searchField.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        searchField.setText(null);
        searchField.clearFocus();
        setVisibility(View.GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /** Clicking the menu item opens the search. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setVoiceSearch(boolean voiceSearch) {
        // There is no voice input here.
    }

    public void setCursorDrawable(int drawable) {
        searchField.setTextCursorDrawable(drawable);
    }

    public void setHint(CharSequence hint) {
        searchField.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
