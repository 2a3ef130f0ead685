// Stand-in for ShowcaseView's SimpleShowcaseEventListener under its short name: b(l) is called when the
// showcase is hidden.
package com.github.a.a;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;

public abstract class m extends SimpleShowcaseEventListener {

    public abstract void b(l showcaseView);

    /** Every ShowcaseView handed out is an l. */
    @Override
    public void b(ShowcaseView showcaseView) {
        b((l) showcaseView);
    }
}
