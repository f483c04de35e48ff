// Stand-in for MuPDF's com.artifex.mupdf.fitz.RectI (not served): a rectangle in whole pixels.
package com.artifex.mupdf.fitz;

public class RectI {
	public int x0;
	public int y0;
	public int x1;
	public int y1;

	/** The smallest pixel rectangle that covers r (allowing for float rounding). */
	public RectI(Rect r) {
		x0 = (int) Math.floor(r.x0 + 0.001f);
		y0 = (int) Math.floor(r.y0 + 0.001f);
		x1 = (int) Math.ceil(r.x1 - 0.001f);
		y1 = (int) Math.ceil(r.y1 - 0.001f);
	}
}
