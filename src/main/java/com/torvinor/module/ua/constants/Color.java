/*
 * Holds ARGB color ints used by the views. Every value except TRANSPARENT has alpha 0xff.
 */
package com.torvinor.module.ua.constants;

public interface Color {

    int BLACK_666666 = 0xff666666;
    int BLACK_333333 = 0xff333333;

    int WHITE = 0xffffffff;
    int TRANSPARENT = 0x00ffffff;
    int GRAY_CCCCCC = 0xffcccccc;
    int WHITE_F1F1F1 = 0xfff1f1f1;
    int WHITE_F9F9F9 = 0xfff9f9f9;
    int BLUE_00BCF5 = 0xff00bcf5;
    int BLUE_00C3FF = 0xff00c3ff;

}
