package com.dorletro.taxi.vinataxi.passenger.materialintro.shape;

/**
 * Size of a circular highlight: MINIMUM fits the target's shorter side, NORMAL its longer side.
 */
public enum Focus {
    MINIMUM, NORMAL
}
