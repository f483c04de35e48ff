// Stand-in for MuPDF's com.artifex.mupdf.fitz.android.AndroidDrawDevice (not served): draws a page
// into an Android Bitmap, copying the pixels of the page PDFBox rendered.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.NativeDevice;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public class AndroidDrawDevice extends NativeDevice {
	private Bitmap bitmap;
	private final int xOrigin;
	private final int yOrigin;

	/** Bitmap pixel (0, 0) is device point (xOrigin, yOrigin). */
	public AndroidDrawDevice(Bitmap bitmap, int xOrigin, int yOrigin) {
		this.bitmap = bitmap;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
	}

	/** The scale that makes the page width fit width pixels. */
	public static Matrix fitPageWidth(Page page, int width) {
		Rect bounds = page.getBounds();
		float scale = width / (bounds.x1 - bounds.x0);
		return new Matrix(scale, 0, 0, scale, 0, 0);
	}

	@Override
	protected void drawImage(BufferedImage image, Matrix ctm) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0xFFFFFFFF);
		// image pixel of bitmap pixel (0, 0)
		int dx = xOrigin - Math.round(ctm.e);
		int dy = yOrigin - Math.round(ctm.f);
		int fromX = Math.max(0, -dx);
		int toX = Math.min(w, image.getWidth() - dx);
		int fromY = Math.max(0, -dy);
		int toY = Math.min(h, image.getHeight() - dy);
		if (fromX < toX && fromY < toY) {
			image.getRGB(fromX + dx, fromY + dy, toX - fromX, toY - fromY,
					pixels, fromY * w + fromX, w);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	@Override
	public void destroy() {
		bitmap = null;
	}
}
