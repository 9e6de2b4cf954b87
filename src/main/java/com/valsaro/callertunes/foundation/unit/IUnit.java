package com.valsaro.callertunes.foundation.unit;

/** A size defined in dp or sp, converted with the display metrics given to Unit.initialize. */
public interface IUnit {
    /** The size in pixels. */
    float toPixels();
}
