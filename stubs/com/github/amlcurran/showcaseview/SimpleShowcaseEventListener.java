// Stand-in for ShowcaseView's SimpleShowcaseEventListener: does nothing unless overridden. The code
// overrides b(...), the short name of onShowcaseViewDidHide.
package com.github.amlcurran.showcaseview;

public class SimpleShowcaseEventListener {

    public void b(ShowcaseView showcaseView) {
    }

    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
        b(showcaseView);
    }
}
