// Stand-in for MuPDF's com.artifex.mupdf.fitz.NativeDevice (not served): what Page.run draws on.
package com.artifex.mupdf.fitz;

import java.awt.image.BufferedImage;

public abstract class NativeDevice {
	/** Takes a page drawn by PDFBox; pixel (0, 0) of image is device point (ctm.e, ctm.f). */
	protected abstract void drawImage(BufferedImage image, Matrix ctm);

	public void close() {
	}

	public void destroy() {
	}
}
