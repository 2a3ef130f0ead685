// Stand-in for ShowcaseView's SimpleShowcaseEventListener: does nothing unless overridden.
package com.github.amlcurran.showcaseview;

/**
 * Only the did-hide callback exists here; the library's class also has hide and show callbacks.
 */
public class SimpleShowcaseEventListener {

    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
    }
}
