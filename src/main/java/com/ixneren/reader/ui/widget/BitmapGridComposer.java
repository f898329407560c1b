/*
 * Composes up to four bitmaps into a two-by-two grid on a new ARGB_8888 bitmap filled with a fixed
 * background color. Each source is stretched separately on each axis to fill its cell, so its
 * aspect ratio is not kept. Cells fill in the order top-left, top-right, bottom-left,
 * bottom-right. A later cell is drawn only if every earlier bitmap was non-null.
 */
package com.ixneren.reader.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapGridComposer {
	public static Bitmap composeGrid(int maxWidth, int maxHeight,
			Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3, Bitmap bitmap4) {
		// Uses a default padding of 15 px between cells and around the edge.
		return composeGridWithPadding(maxWidth, maxHeight, 15, bitmap, bitmap2,
				bitmap3, bitmap4);
	}

	public static Bitmap composeGridWithPadding(int maxWidth, int maxHeight,
			int padding, Bitmap bitmap, Bitmap bitmap2, Bitmap bitmap3,
			Bitmap bitmap4) {
		// Each side must leave room for three paddings plus more than 10 px of cells; with padding
		// 15, both sides must exceed 55 px, otherwise the result is null.
		if (maxHeight <= 0 || maxWidth <= 0 || maxWidth <= (3 * padding + 10)
				|| maxHeight <= (3 * padding + 10)) {
			return null;
		}
		// Integer division decides the cell size: maxWidth 200 with padding 15 gives (200 - 45) /
		// 2 = 77, and an odd leftover pixel ends up in the right or bottom margin.
		int realBookCoverW = (maxWidth - 3 * padding) / 2;
		int realBookCoverH = (maxHeight - 3 * padding) / 2;
		Bitmap resultBitmap = Bitmap.createBitmap(maxWidth, maxHeight,
				Bitmap.Config.ARGB_8888);
		resultBitmap.eraseColor(0xffd7e6ea);
		Canvas composeCanvas = new Canvas(resultBitmap);
		composeCanvas.save();
		composeCanvas.clipRect(new Rect(0, 0, composeCanvas.getWidth(),
				composeCanvas.getHeight()));
		if (bitmap != null) {
			Matrix scaleBitmapArg = new Matrix();
			// The scale comes before the translate, so the cell offset is not scaled; for example,
			// a 154 px wide source in a 77 px cell gets x scale 0.5.
			scaleBitmapArg.postScale(realBookCoverW
					/ (float) bitmap.getWidth(),
					realBookCoverH / (float) bitmap.getHeight());
			scaleBitmapArg.postTranslate(padding, padding);
			composeCanvas.drawBitmap(bitmap, scaleBitmapArg, null);
			// Because the calls nest, a null second bitmap also skips the third and fourth, even
			// if they are non-null.
			if (bitmap2 != null) {
				Matrix scaleBitmapArg2 = new Matrix();
				scaleBitmapArg2.postScale(realBookCoverW
						/ (float) bitmap2.getWidth(),
						realBookCoverH / (float) bitmap2.getHeight());
				// The right column starts after the left margin, one cell and the gap: 15 + 77 +
				// 15 = 107 in the example.
				scaleBitmapArg2.postTranslate(realBookCoverW + padding + padding, padding);
				composeCanvas.drawBitmap(bitmap2, scaleBitmapArg2, null);
				if (bitmap3 != null) {
					Matrix scaleBitmapArg3 = new Matrix();
					scaleBitmapArg3.postScale(realBookCoverW
							/ (float) bitmap3.getWidth(),
							realBookCoverH / (float) bitmap3.getHeight());
					scaleBitmapArg3.postTranslate(padding,
							padding * 2 + realBookCoverH);
					composeCanvas.drawBitmap(bitmap3, scaleBitmapArg3, null);
					if (bitmap4 != null) {
						Matrix scaleBitmapArg4 = new Matrix();
						scaleBitmapArg4.postScale(realBookCoverW
								/ (float) bitmap4.getWidth(),
								realBookCoverH / (float) bitmap4.getHeight());
						scaleBitmapArg4.postTranslate(realBookCoverW + padding
								+ padding, padding * 2 + realBookCoverH);
						composeCanvas.drawBitmap(bitmap4, scaleBitmapArg4, null);
					}
				}

			}
		}
		// Pops the clip saved before drawing; this must stay paired with the earlier save().
		composeCanvas.restore();
		return resultBitmap;
	}
}
