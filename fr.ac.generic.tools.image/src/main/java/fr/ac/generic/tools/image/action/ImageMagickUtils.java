package fr.ac.generic.tools.image.action;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page and document operations done by ImageMagick's convert program, found on the PATH. Each
 * operation writes its destination file (an existing one is overwritten) and returns true only when
 * convert succeeded and wrote it.
 */
public class ImageMagickUtils {

	private static final Logger log = LoggerFactory.getLogger(ImageMagickUtils.class);

	/** Resolution of the pages rendered from a PDF document */
	private static final String PDF_DENSITY = "150"; //$NON-NLS-1$

	/** Value of compression and quality that leaves the choice to ImageMagick */
	private static final String DEFAULT = "default"; //$NON-NLS-1$

	/**
	 * Create the thumbnail of a page
	 *
	 * @param src page
	 * @param size resolution of the thumbnail in dpi
	 * @param dst thumbnail, in the page's format
	 * @return true if the thumbnail is written
	 */
	public static boolean imageMagickThumbnailScan(final Path src, final int size, final Path dst) {
		// The thumbnail is the page resampled to size dpi, so its pixels scale by size over the
		// page's resolution. For example, 340x240 at 200 dpi taken to 60 dpi gives 102x72.
		return imageMagickResample(src, dst, Integer.toString(size));
	}

	/**
	 * Rotate a page
	 *
	 * @param src page
	 * @param dst rotated page
	 * @param degrees "90" clockwise, "-90" counterclockwise
	 * @return true if the page is written
	 */
	public static boolean imageMagickRotation(final Path src, final Path dst, final String degrees) {
		// dst is given twice: once as the file checked after convert, and once as convert's output
		// argument, which comes last.
		return convert(dst, src.toString(), "-rotate", degrees, dst.toString()); //$NON-NLS-1$
	}

	/**
	 * Turn a page into gray levels, or black and white
	 *
	 * @param src page
	 * @param dst gray page
	 * @param blackWhite true for two levels only
	 * @return true if the page is written
	 */
	public static boolean imageMagickGrayscale(final Path src, final Path dst, final boolean blackWhite) {
		if (blackWhite) {
			return convert(dst, src.toString(), "-colorspace", "Gray", "-threshold", "50%", dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return convert(dst, src.toString(), "-colorspace", "Gray", dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Straighten a page scanned askew
	 *
	 * @param src page
	 * @param dst straightened page
	 * @return true if the page is written
	 */
	public static boolean imageMagickDeskew(final Path src, final Path dst) {
		// The corners uncovered by the rotation are filled with white, as the paper
		return convert(dst, src.toString(), "-background", "white", "-deskew", "40%", "+repage", dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Stretch the levels of each colour of a page
	 *
	 * @param src page
	 * @param dst adjusted page
	 * @return true if the page is written
	 */
	public static boolean imageMagickAutoLevel(final Path src, final Path dst) {
		return convert(dst, src.toString(), "-auto-level", dst.toString()); //$NON-NLS-1$
	}

	/**
	 * Trim the uniform border of a page
	 *
	 * @param src page
	 * @param dst trimmed page
	 * @return true if the page is written
	 */
	public static boolean imageMagickAutoCrop(final Path src, final Path dst) {
		// A scanned border is never quite uniform, hence the fuzz
		return convert(dst, src.toString(), "-fuzz", "10%", "-trim", "+repage", dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Crop a page
	 *
	 * @param src page
	 * @param dst cropped page
	 * @param geometry "WxH+X+Y" or "W%xH%"
	 * @return true if the page is written
	 */
	public static boolean imageMagickCrop(final Path src, final Path dst, final String geometry) {
		// Without offset ImageMagick cuts the whole page into tiles: keep the top left one only
		final String crop = geometry.matches(".*[+-].*") ? geometry : geometry + "+0+0"; //$NON-NLS-1$ //$NON-NLS-2$
		// +repage drops the canvas offset left by the crop, so the written page starts at 0,0. For
		// example, "50%x50%" becomes "50%x50%+0+0" and keeps 170x120 of a 340x240 page.
		return convert(dst, src.toString(), "-crop", crop, "+repage", dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Resize a page, keeping its aspect ratio
	 *
	 * @param src page
	 * @param dst resized page
	 * @param geometry "WxH" in pixels or "N%"
	 * @return true if the page is written
	 */
	public static boolean imageMagickResize(final Path src, final Path dst, final String geometry) {
		return convert(dst, src.toString(), "-resize", geometry, dst.toString()); //$NON-NLS-1$
	}

	/**
	 * Change the resolution of a page, keeping its printed size
	 *
	 * @param src page
	 * @param dst resampled page
	 * @param dpi new resolution in dots per inch
	 * @return true if the page is written
	 */
	public static boolean imageMagickResample(final Path src, final Path dst, final String dpi) {
		// The page's resolution is read in inches first (a PNG stores it per centimetre); a page
		// without resolution counts as 72 dpi
		return convert(dst, src.toString(), "-units", "PixelsPerInch", "-resample", dpi, dst.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Convert a document (an image, a multi-page TIFF or a PDF) into one image per page
	 *
	 * @param document imported file
	 * @param target image of the first page; the others are written beside it
	 * @param format images format: jpg or png
	 * @return the images in page order, empty on failure
	 */
	public static List<Path> imageMagickConvertDocumentToImage(final Path document, final Path target, final String format) {
		// An empty list is the only failure result; a success holds at least the target.
		final List<Path> images = new ArrayList<Path>();
		final String name = target.getFileName().toString();
		// Only the last extension is dropped: "scan.v2.png" gives "scan.v2". A name without a dot
		// is used whole.
		final String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name; //$NON-NLS-1$
		// The path is made absolute so that getParent is never null for a bare file name.
		final Path folder = target.toAbsolutePath().getParent();

		// Every page goes to base-N.format, then the first one takes the place of the target
		final List<String> args = new ArrayList<String>();
		// The extension test ignores case, so "SCAN.PDF" is rendered at the PDF density too.
		if (document.getFileName().toString().toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
			// A PDF has no pixels: render it at a resolution fit for reading and printing
			args.addAll(Arrays.asList("-density", PDF_DENSITY)); //$NON-NLS-1$
		}
		args.add(document.toString());
		// Transparent parts become white, as the paper (a JPEG would make them black)
		args.addAll(Arrays.asList("-background", "white", "-alpha", "remove", "+adjoin", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				folder.resolve(base + "-%d." + format).toString())); //$NON-NLS-1$
		// With +adjoin and %d, convert numbers pages from 0, so page one is base-0.format even for
		// a single-page document.
		final Path first = folder.resolve(base + "-0." + format); //$NON-NLS-1$
		// Success is judged on the first page only: without base-0 the whole import fails.
		if (!convert(first, args)) {
			return images;
		}
		try {
			// The target is usually an existing empty temp file, hence REPLACE_EXISTING.
			Files.move(first, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException ex) {
			log.warn("Unable to move the first page to " + target, ex); //$NON-NLS-1$
			return images;
		}
		images.add(target);
		Path next;
		// The other pages stay beside the target and are gathered from base-1 up to the first
		// missing number, which keeps them in page order.
		for (int i = 1; Files.exists(next = folder.resolve(base + "-" + i + "." + format)); i++) { //$NON-NLS-1$ //$NON-NLS-2$
			images.add(next);
		}
		return images;
	}

	/**
	 * Create a multi-page TIFF document
	 *
	 * @param compression "default" or an ImageMagick compression (None, Group4, LZW...)
	 * @param quality "default" or 5..100
	 * @param pages page images, in order
	 * @param out document
	 * @return true if the document is written
	 */
	public static boolean createDocumentTiff(final String compression, final String quality, final List<Path> pages, final Path out) {
		return createDocument("tiff", compression, quality, pages, out); //$NON-NLS-1$
	}

	/**
	 * Create a multi-page PDF document
	 *
	 * @param compression "default" or an ImageMagick compression (None, Group4, JPEG...)
	 * @param quality "default" or 5..100
	 * @param pages page images, in order
	 * @param out document
	 * @return true if the document is written
	 */
	public static boolean createDocumentPdf(final String compression, final String quality, final List<Path> pages, final Path out) {
		return createDocument("pdf", compression, quality, pages, out); //$NON-NLS-1$
	}

	/**
	 * Create an image document from a single page
	 *
	 * @param quality "default" or 5..100
	 * @param pages the page image
	 * @param out document, in the format of its extension (jpg, png, gif, bmp)
	 * @return true if the document is written
	 */
	public static boolean createDocumentImage(final String quality, final List<Path> pages, final Path out) {
		// Only the first page is written. An empty list fails without running convert.
		if (pages.isEmpty()) {
			return false;
		}
		final List<String> args = new ArrayList<String>();
		args.add(pages.get(0).toString());
		addQuality(args, quality);
		args.add(out.toString());
		return convert(out, args);
	}

	/**
	 * Write all pages into one document of the given format
	 */
	private static boolean createDocument(final String format, final String compression, final String quality, final List<Path> pages,
			final Path out) {
		final List<String> args = new ArrayList<String>();
		for (final Path page : pages) {
			args.add(page.toString());
		}
		// A null, empty or "default" compression leaves the choice to ImageMagick.
		if (compression != null && !compression.isEmpty() && !DEFAULT.equals(compression)) {
			args.add("-compress"); //$NON-NLS-1$
			args.add(compression);
		}
		addQuality(args, quality);
		// The prefix sets the format whatever the file's extension
		args.add(format + ":" + out); //$NON-NLS-1$
		return convert(out, args);
	}

	/**
	 * Add the quality option, unless it is left to ImageMagick
	 */
	private static void addQuality(final List<String> args, final String quality) {
		// An unset preference is empty: same as "default"
		if (quality != null && quality.matches("\\d+")) { //$NON-NLS-1$
			// Only an all-digit value is passed on: "default" or "80%" add no option.
			args.add("-quality"); //$NON-NLS-1$
			args.add(quality);
		}
	}

	private static boolean convert(final Path dst, final String... args) {
		return convert(dst, Arrays.asList(args));
	}

	/**
	 * Run convert and wait for it
	 *
	 * @param dst file convert must write
	 * @param args convert arguments
	 * @return true if convert ended well and dst is not empty
	 */
	private static boolean convert(final Path dst, final List<String> args) {
		// The process builder finds convert on the PATH; a missing one is an IOException
		final List<String> command = new ArrayList<String>();
		command.add("convert"); //$NON-NLS-1$
		command.addAll(args);
		try {
			// Errors are merged into standard output, so one stream holds every message of convert
			// for the log.
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// The output is read before waiting, so a talkative convert cannot block on a full pipe
			final String output = new String(process.getInputStream().readAllBytes());
			final int exit = process.waitFor();
			// A non-zero exit is a failure even when dst was partly written.
			if (exit != 0) {
				log.warn("convert failed ({}) {}: {}", exit, command, output); //$NON-NLS-1$
				return false;
			}
			// Destinations are often empty temp files: an empty one means nothing was written
			return Files.isRegularFile(dst) && Files.size(dst) > 0;
		} catch (final IOException ex) {
			log.warn("Unable to run " + command, ex); //$NON-NLS-1$
			return false;
		} catch (final InterruptedException ex) {
			// The interrupt flag is restored so the calling job still sees its cancellation; the
			// operation counts as failed.
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
