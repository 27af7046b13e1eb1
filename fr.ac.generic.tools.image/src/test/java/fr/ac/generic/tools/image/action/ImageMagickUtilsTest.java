/*
 * Checks each ImageMagickUtils operation, and ImageUtils.resize, by running it on a page that
 * setUp draws with convert in a fresh temporary folder, then reading size, resolution, type or
 * compression of the result back with identify. Destinations come from temp as empty files, so a
 * passing call also shows convert wrote content, since ImageMagickUtils rejects an empty
 * destination. Both tools go through run, which fails the test on any non-zero exit, so convert
 * and identify must be on the PATH.
 */
package fr.ac.generic.tools.image.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each operation on small pages made by convert, and reads the results with identify.
 */
public class ImageMagickUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 300x200 colour page at 200 dpi, inside a 20 px white border */
	private Path page;

	@Before
	public void setUp() throws Exception {
		page = folder.getRoot().toPath().resolve("page.png");
		// The 20 px border on each side makes the page 340x240, the size most expectations below
		// start from.
		run("convert", "-size", "300x200", "gradient:red-blue", "-bordercolor", "white", "-border", "20", "-units", "PixelsPerInch",
				"-density", "200", page.toString());
	}

	@Test
	public void testThumbnail() throws Exception {
		final Path dst = temp(".png");
		assertTrue(ImageMagickUtils.imageMagickThumbnailScan(page, 60, dst));
		// Resampling from 200 to 60 dpi scales 340x240 by 60/200, giving 102x72 at 60 dpi.
		assertEquals("102x72 60", identify("%wx%h %x", dst));
		// A page without resolution counts as 72 dpi
		final Path plain = folder.getRoot().toPath().resolve("plain.jpg");
		run("convert", "-size", "120x60", "xc:white", plain.toString());
		assertTrue(ImageMagickUtils.imageMagickThumbnailScan(plain, 60, dst));
		// Counted as 72 dpi, 120x60 becomes 120×60/72 = 100 by 60×60/72 = 50.
		assertEquals("100x50", identify("%wx%h", dst));
	}

	@Test
	public void testGeometry() throws Exception {
		final Path dst = temp(".png");
		assertTrue(ImageMagickUtils.imageMagickRotation(page, dst, "90"));
		// A quarter turn swaps 340x240 into 240x340 and keeps the resolution.
		assertEquals("240x340 200", identify("%wx%h %x", dst));
		assertTrue(ImageMagickUtils.imageMagickResize(page, dst, "170x120"));
		assertEquals("170x120 200", identify("%wx%h %x", dst));
		assertTrue(ImageMagickUtils.imageMagickResample(page, dst, "100"));
		// Every call starts again from the page, not from the last result: 200 to 100 dpi halves
		// 340x240.
		assertEquals("170x120 100", identify("%wx%h %x", dst));
		assertTrue(ImageMagickUtils.imageMagickCrop(page, dst, "100x50+10+10"));
		assertEquals("100x50", identify("%wx%h", dst));
		// A crop without offset keeps one piece, not tiles
		assertTrue(ImageMagickUtils.imageMagickCrop(page, dst, "50%x50%"));
		// Half of 340x240 from the top left corner, kept as one image.
		assertEquals("170x120", identify("%wx%h", dst));
		assertTrue(ImageMagickUtils.imageMagickAutoCrop(page, dst));
		// The 10% fuzz trims only the white border, leaving the 300x200 gradient and its
		// resolution.
		assertEquals("300x200 200", identify("%wx%h %x", dst));
		assertTrue(ImageMagickUtils.imageMagickDeskew(page, dst));
		assertEquals("200", identify("%x", dst));
	}

	@Test
	public void testColour() throws Exception {
		final Path dst = temp(".png");
		assertTrue(ImageMagickUtils.imageMagickGrayscale(page, dst, false));
		assertEquals("Grayscale", identify("%[type]", dst));
		assertTrue(ImageMagickUtils.imageMagickGrayscale(page, dst, true));
		assertEquals("Bilevel", identify("%[type]", dst));
		assertTrue(ImageMagickUtils.imageMagickAutoLevel(page, dst));
		assertEquals("340x240 200", identify("%wx%h %x", dst));
	}

	@Test
	public void testDocuments() throws Exception {
		final List<Path> pages = Arrays.asList(page, page);
		final Path pdf = temp(".pdf");
		assertTrue(ImageMagickUtils.createDocumentPdf("JPEG", "50", pages, pdf));
		// The format is a literal x that identify prints once per page, so two pages give xx.
		assertEquals("xx", identify("x", pdf));
		final Path tiff = temp(".tif");
		assertTrue(ImageMagickUtils.createDocumentTiff("Group4", "default", pages, tiff));
		// %C names the compression of each frame; trim removes the trailing space after the
		// second.
		assertEquals("Group4 Group4", identify("%C ", tiff));
		final Path jpg = temp(".jpg");
		assertTrue(ImageMagickUtils.createDocumentImage("80", pages, jpg));
		// Only the first of the two pages is written; %Q reads back the quality used.
		assertEquals("JPEG 80", identify("%m %Q", jpg));

		// A PDF imports as one image a page, rendered at 150 dpi, the first one in the target
		final Path target = temp(".png");
		final List<Path> images = ImageMagickUtils.imageMagickConvertDocumentToImage(pdf, target, "png");
		assertEquals(2, images.size());
		assertEquals(target, images.get(0));
		assertEquals(target.getParent(), images.get(1).getParent());
		// The 340x240 page at 200 dpi is 1.7 by 1.2 inches in the PDF, rendered at 150 dpi as
		// 255x180.
		assertEquals("PNG 255x180", identify("%m %wx%h", images.get(1)));
		// A plain image document yields a single page.
		assertEquals(1, ImageMagickUtils.imageMagickConvertDocumentToImage(page, temp(".jpg"), "jpg").size());
	}

	@Test
	public void testBrokenInput() throws Exception {
		final Path broken = folder.newFile("broken.jpg").toPath();
		Files.write(broken, "not an image".getBytes());
		assertFalse(ImageMagickUtils.imageMagickRotation(broken, temp(".jpg"), "90"));
		assertFalse(ImageMagickUtils.createDocumentPdf("default", "default", Arrays.asList(broken), temp(".pdf")));
		// Text is no image, so convert exits non-zero: false for single outputs, an empty list for
		// an import.
		assertTrue(ImageMagickUtils.imageMagickConvertDocumentToImage(broken, temp(".jpg"), "jpg").isEmpty());
	}

	@Test
	public void testResizeSwtImage() {
		final Display display = Display.getDefault();
		final Image src = new Image(display, 50, 30);
		final Image image = ImageUtils.resize(src, 120, 120);
		assertEquals(120, image.getBounds().width);
		assertEquals(120, image.getBounds().height);
		assertFalse(src.isDisposed());
		image.dispose();
		src.dispose();
	}

	/** An empty temp file, as callers give */
	private Path temp(final String suffix) throws Exception {
		return Files.createTempFile(folder.getRoot().toPath(), "adjust_", suffix);
	}

	private static String identify(final String format, final Path file) throws Exception {
		// %x in dpi, rounded: a PNG stores it per centimetre
		return run("identify", "-units", "PixelsPerInch", "-format", format.replace("%x", "%[fx:round(resolution.x)]"), file.toString()).trim();
	}

	private static String run(final String... command) throws Exception {
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes());
		// The output is the assertion message, so a failing command shows what it printed.
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
