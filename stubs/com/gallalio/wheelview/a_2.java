// Stand-in for the wheel library's Circle under its short name.
package com.gallalio.wheelview;

public class a_2 extends Circle {

    public a_2(float centerX, float centerY, float radius) {
        super(centerX, centerY, radius);
    }
}
