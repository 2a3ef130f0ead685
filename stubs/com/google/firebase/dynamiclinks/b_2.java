// Stand-in for Firebase Dynamic Links: short name of FirebaseDynamicLinks.
package com.google.firebase.dynamiclinks;

public class b_2 extends FirebaseDynamicLinks {
}
