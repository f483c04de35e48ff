// Stand-in for MuPDF's com.artifex.mupdf.fitz.Page (not served): bounds, text and drawing of one
// page, through Apache PDFBox.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page {
	private final Document doc;
	private final int number;

	Page(Document doc, int number) {
		this.doc = doc;
		this.number = number;
	}

	/** The page's box in points, origin at the top left, with its rotation applied. */
	public Rect getBounds() {
		PDDocument pdf = doc.pdf();
		synchronized (doc) {
			PDPage page = pdf.getPage(number);
			PDRectangle box = page.getCropBox();
			float w = box.getWidth();
			float h = box.getHeight();
			if (page.getRotation() % 180 != 0) {
				return new Rect(0, 0, h, w);
			}
			return new Rect(0, 0, w, h);
		}
	}

	/** Draws the page through ctm onto the device. */
	public void run(NativeDevice device, Matrix ctm, Object cookie) {
		PDDocument pdf = doc.pdf();
		// Only the scale of ctm is used here; for example, a = d = 2 gives 2. MuPDF applies the
		// whole matrix, including rotation and shear.
		float scale = (float) Math.sqrt(Math.abs(ctm.a * ctm.d - ctm.b * ctm.c));
		BufferedImage image;
		synchronized (doc) {
			try {
				image = new PDFRenderer(pdf).renderImage(number, scale, ImageType.RGB);
			} catch (IOException e) {
				throw new RuntimeException("cannot draw page " + number + ": " + e.getMessage(), e);
			}
		}
		device.drawImage(image, ctm);
	}

	/** The page's text: blocks of lines, as PDFBox reads them in reading order. */
	public StructuredText toStructuredText() {
		PDDocument pdf = doc.pdf();
		String text;
		synchronized (doc) {
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(number + 1);
				stripper.setEndPage(number + 1);
				text = stripper.getText(pdf);
			} catch (IOException e) {
				throw new RuntimeException("cannot read page " + number + ": " + e.getMessage(), e);
			}
		}
		List<StructuredText.TextBlock> blocks = new ArrayList<>();
		List<StructuredText.TextLine> lines = new ArrayList<>();
		for (String s : text.split("\r?\n", -1)) {
			if (s.trim().isEmpty()) {
				// an empty line ends a block
				if (!lines.isEmpty()) {
					blocks.add(new StructuredText.TextBlock(lines));
					lines = new ArrayList<>();
				}
			} else {
				lines.add(new StructuredText.TextLine(s));
			}
		}
		if (!lines.isEmpty()) {
			blocks.add(new StructuredText.TextBlock(lines));
		}
		return new StructuredText(blocks);
	}

	public void destroy() {
	}
}
