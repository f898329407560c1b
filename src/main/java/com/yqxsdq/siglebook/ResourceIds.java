package com.yqxsdq.siglebook;

/**
 * 固定的 styleable：属性 id 在 values/public_menus.xml 中固定，按 id 升序排列
 */
public final class ResourceIds {

    public static final class styleable {
        /** siForeground, siRadius, siStrokeCap, siStrokeJoin, siSquare [4], siBorderColor [5], siBorderWidth [6], siBorderAlpha [7] */
        public static final int[] ShaderImageView = {0x7f0100c0, 0x7f0100c1, 0x7f0100c2, 0x7f0100c3,
                0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7};
    }
}
