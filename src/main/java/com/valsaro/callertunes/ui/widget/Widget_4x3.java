package com.valsaro.callertunes.ui.widget;

/**
 * The taller home-screen widget: the same content as {@link Widget_4x2} in a 4x3 cell.
 */
public class Widget_4x3 extends Widget_4x2 {
}
