/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixneren.reader.ui.widget;

class ReaderWidgetPlaceholder {
}
