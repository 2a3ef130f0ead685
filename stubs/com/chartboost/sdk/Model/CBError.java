// Stand-in for the Chartboost SDK's CBError: the impression error codes.
package com.chartboost.sdk.Model;

public class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
