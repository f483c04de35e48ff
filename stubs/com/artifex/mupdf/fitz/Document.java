// Stand-in for MuPDF's com.artifex.mupdf.fitz.Document (not served): the members that PdfActivity
// and PageListItem call, handing on to Apache PDFBox. Like MuPDF, opening does not throw: a file
// that cannot be read fails when its pages or metadata are asked for.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class Document {
	public static final String META_INFO_TITLE = "info:Title";

	private final File file;
	private final byte[] buffer;
	private PDDocument pdf;
	private IOException error;
	private boolean needsPassword;

	private Document(File file, byte[] buffer) {
		this.file = file;
		this.buffer = buffer;
		try {
			pdf = load("");
		} catch (InvalidPasswordException e) {
			needsPassword = true;
		} catch (IOException e) {
			error = e;
		}
	}

	public static Document openDocument(String path) {
		return new Document(new File(path), null);
	}

	/** Opens a PDF held in memory; magic (a MIME type or extension) is not needed for PDF. */
	public static Document openDocument(byte[] buffer, String magic) {
		return new Document(null, buffer);
	}

	private PDDocument load(String password) throws IOException {
		if (file != null) {
			return PDDocument.load(file, password);
		}
		return PDDocument.load(buffer, password);
	}

	public boolean needsPassword() {
		return needsPassword;
	}

	/** True when the password opens the document (or none is needed). */
	public boolean authenticatePassword(String password) {
		if (!needsPassword) {
			return true;
		}
		try {
			pdf = load(password == null ? "" : password);
			needsPassword = false;
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			// the password was right but the file is broken: the next call reports it
			error = e;
			needsPassword = false;
			return true;
		}
	}

	synchronized PDDocument pdf() {
		if (pdf == null) {
			throw new RuntimeException(error != null ? "cannot open document: " + error.getMessage()
					: "document not open");
		}
		return pdf;
	}

	/** A metadata entry such as META_INFO_TITLE ("info:Title"), or null when it is absent. */
	public String getMetaData(String key) {
		PDDocument doc = pdf();
		if (!key.startsWith("info:")) {
			return null;
		}
		synchronized (this) {
			return doc.getDocumentInformation().getCustomMetadataValue(key.substring(5));
		}
	}

	/** A PDF has a fixed layout. */
	public boolean isReflowable() {
		return false;
	}

	/** Lays out a reflowable document; a PDF keeps its pages as they are. */
	public void layout(float width, float height, float em) {
	}

	public int countPages() {
		PDDocument doc = pdf();
		synchronized (this) {
			return doc.getNumberOfPages();
		}
	}

	public Page loadPage(int number) {
		if (number < 0 || number >= countPages()) {
			throw new IllegalArgumentException("invalid page number: " + number);
		}
		return new Page(this, number);
	}

	public synchronized void destroy() {
		if (pdf != null) {
			try {
				pdf.close();
			} catch (IOException e) {
			}
			pdf = null;
		}
	}
}
