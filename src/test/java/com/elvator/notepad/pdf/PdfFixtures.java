package com.elvator.notepad.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Makes the PDFs the PDF tries and tests open: java PdfFixtures DIR writes them all into DIR. */
public class PdfFixtures {

	/** A text PDF of the given pages, each page one or more lines; password null for none. */
	public static File text(File file, String password, String... pages) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			for (String page : pages) {
				PDPage p = new PDPage(PDRectangle.A6);
				doc.addPage(p);
				try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
					cs.beginText();
					// Helvetica here encodes only WinAnsi characters, and text outside them makes
					// showText throw.
					cs.setFont(PDType1Font.HELVETICA, 12);
					cs.setLeading(16);
					// A6 is about 298 by 420 points, so the first baseline sits about 40 points
					// below the top edge and 20 in from the left.
					cs.newLineAtOffset(20, 380);
					// showText cannot take a line break, so each line is shown on its own and
					// newLine moves down by the 16-point leading.
					for (String line : page.split("\n")) {
						cs.showText(line);
						cs.newLine();
					}
					cs.endText();
				}
			}
			if (password != null) {
				// The user password opens the file. The owner password is the fixed word "owner",
				// and a default AccessPermission allows everything.
				StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			doc.save(file);
		}
		return file;
	}

	/** A PDF whose pages are pictures of the given printed lines (no text layer). */
	public static File scanned(File file, String... pages) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			for (String page : pages) {
				BufferedImage img = new BufferedImage(620, 300, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, img.getWidth(), img.getHeight());
				g.setColor(Color.BLACK);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setFont(new Font("WenQuanYi Zen Hei", Font.PLAIN, 36));
				// Lines start 70 px down and are 60 px apart, so a 300 px picture holds four, at
				// 70, 130, 190 and 250.
				int y = 70;
				for (String line : page.split("\n")) {
					g.drawString(line, 30, y);
					y += 60;
				}
				g.dispose();
				// the page is the picture's size, so the app draws it at its own 72 dpi
				PDPage p = new PDPage(new PDRectangle(img.getWidth(), img.getHeight()));
				doc.addPage(p);
				try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
					// The lossless image keeps the picture's pixels unchanged.
					cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0);
				}
			}
			doc.save(file);
		}
		return file;
	}

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();
		text(new File(dir, "three.pdf"), null, "Page one\nhello world", "Page two", "Page three");
		text(new File(dir, "secret.pdf"), "1234", "Secret page");
		// A document with no pages at all.
		try (PDDocument empty = new PDDocument()) {
			empty.save(new File(dir, "empty.pdf"));
		}
		// The file has a real header over a body that is not PDF, so it passes a header check but
		// cannot be parsed.
		Files.write(new File(dir, "broken.pdf").toPath(), "%PDF-1.4\nthis is not a pdf".getBytes());
		scanned(new File(dir, "scan.pdf"), "第一页 中文识别\nPage one", "第二页 你好世界\nPage two",
				"第三页 天气很好\nPage three", "第四页 学习读书\nPage four", "第五页 打开文件\nPage five",
				"第六页 保存笔记\nPage six");
	}
}
