/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.ixneren.reader.ui;

class EmptyPlaceholder {

}
