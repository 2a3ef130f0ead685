// Stand-in for the wheel library's Circle: a centre and a radius.
package com.gallalio.wheelview;

public class Circle {

    private final float centerX;
    private final float centerY;
    private final float radius;

    public Circle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }
}
