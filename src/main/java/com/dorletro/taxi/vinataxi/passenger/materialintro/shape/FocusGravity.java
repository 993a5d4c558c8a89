package com.dorletro.taxi.vinataxi.passenger.materialintro.shape;

/**
 * Where a circular highlight sits on the target: its left quarter or its centre.
 */
public enum FocusGravity {
    LEFT, CENTER
}
