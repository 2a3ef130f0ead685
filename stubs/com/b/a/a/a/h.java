// Stand-in for the anjlab in-app billing library: short name of TransactionDetails.
package com.b.a.a.a;

import com.anjlab.android.iab.v3.TransactionDetails;

public class h extends TransactionDetails {
}
