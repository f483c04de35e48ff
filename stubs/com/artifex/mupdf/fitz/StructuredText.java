// Stand-in for MuPDF's com.artifex.mupdf.fitz.StructuredText (not served): a page's text as
// blocks of lines of characters, the fields PageListItem reads.
package com.artifex.mupdf.fitz;

import java.util.List;

public class StructuredText {
	private final TextBlock[] blocks;

	StructuredText(List<TextBlock> blocks) {
		this.blocks = blocks.toArray(new TextBlock[0]);
	}

	public TextBlock[] getBlocks() {
		return blocks;
	}

	public static class TextBlock {
		public TextLine[] lines;

		TextBlock(List<TextLine> lines) {
			this.lines = lines.toArray(new TextLine[0]);
		}
	}

	public static class TextLine {
		public TextChar[] chars;

		TextLine(String text) {
			int[] codePoints = text.codePoints().toArray();
			chars = new TextChar[codePoints.length];
			for (int i = 0; i < codePoints.length; i++) {
				chars[i] = new TextChar(codePoints[i]);
			}
		}
	}

	public static class TextChar {
		/**
		 * Only the code point is kept here; MuPDF's chars also carry their position.
		 */
		public int c;

		TextChar(int c) {
			this.c = c;
		}
	}
}
