// Stand-in for Play services: short name of AppInviteInvitation (and a_3 of its IntentBuilder).
package com.google.android.gms.appinvite;

public class a_2 extends AppInviteInvitation {

    /** Short name of IntentBuilder. */
    public static class a_3 extends AppInviteInvitation.IntentBuilder {
        public a_3(CharSequence title) {
            super(title);
        }
    }

    private a_2() {
    }
}
