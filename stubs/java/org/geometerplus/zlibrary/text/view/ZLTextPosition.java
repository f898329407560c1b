/*
 * Stand-in for FBReader's ZLTextPosition (reader engine, not served): a place in a chapter. The
 * plain view opens every chapter at its start, so a position carries nothing.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextPosition {
}
