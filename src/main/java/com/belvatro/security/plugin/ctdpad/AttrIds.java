/*
 * Holds seven attribute resource IDs in one array, nested under a class so they can be looked up
 * together.
 */
package com.belvatro.security.plugin.ctdpad;

public final class AttrIds {
  public static final class StyleableIds {
    /**
     * 自定义属性的资源 ID。
     */
    public static final int[] ids = new int[] {
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005,
        0x7f010006
    };
  }
}
