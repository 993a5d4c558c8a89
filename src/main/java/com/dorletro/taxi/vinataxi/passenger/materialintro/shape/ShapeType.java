/*
 * Picks the highlight outline: a circle, or a padded rectangle around the target.
 */
package com.dorletro.taxi.vinataxi.passenger.materialintro.shape;

public enum ShapeType {
    CIRCLE, RECTANGLE
}
