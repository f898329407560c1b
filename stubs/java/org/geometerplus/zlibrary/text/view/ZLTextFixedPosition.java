/*
 * Stand-in for FBReader's ZLTextFixedPosition (reader engine, not served): see ZLTextPosition; the
 * paragraph, element and character indexes are not kept.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextFixedPosition extends ZLTextPosition {
    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
    }
}
