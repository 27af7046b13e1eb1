/*
 * Checks scanner discovery and scanning through ScannerAction against SANE's test backend. Each
 * test builds a Callback that collects the page paths and fatal messages handed over, plus
 * settings from the settings helper. It then asserts on the pages, their pixel size and colour
 * components, and the files left in the temporary folder. name() picks the first discovered
 * scanner, so the tests depend on the order getScanners returns.
 */
package fr.ac.generic.tools.scanner.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scans on SANE's test backend, configured by stubs/sane (SANE_CONFIG_DIR set by the pom).
 */
public class ScannerActionTest {

	/**
	 * A fresh folder for each test, deleted afterwards; the file counts below rely on it starting
	 * empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Keeps what the scan hands over; refuses pages after the limit */
	private static class Callback implements IScannerCallback {
		final List<Path> pages = new ArrayList<>();
		final List<String> messages = new ArrayList<>();
		int limit = Integer.MAX_VALUE;

		@Override
		public void fatalMessage(String msg) {
			messages.add(msg);
		}

		@Override
		public boolean addPage(Path pageFile) {
			pages.add(pageFile);
			// Returning false is the refusal. With limit 2, the second page returns false because
			// size 2 is not below 2, so the scan should stop after it.
			return pages.size() < limit;
		}
	}

	/**
	 * Every test passes "show" as indicator mode; the other six values come from the caller.
	 */
	private static ScannerSettingsAutomatic settings(ScannerPaperSize size, ScannerPaperSource source, ScannerPixelType type,
			ScannerResolution resolution, String transfer, String format) {
		ScannerSettingsAutomatic settings = new ScannerSettingsAutomatic();
		settings.setPaperSize(size);
		settings.setPaperSource(source);
		settings.setPixelType(type);
		settings.setResolution(resolution);
		settings.setIndicatorsMode("show");
		settings.setTransferMode(transfer);
		settings.setOutputFormat(format);
		return settings;
	}

	private static String name() {
		return ScannerAction.getScanners()[0].getName();
	}

	@Test
	public void discoversTheTestDevicesWithTheirCapabilities() {
		Scanner[] scanners = ScannerAction.getScanners();
		assertEquals(2, scanners.length);
		assertFalse(scanners[0].getName().equals(scanners[1].getName()));
		Scanner scanner = ScannerAction.getScanner(scanners[1].getName());
		assertEquals(List.of(ScannerInterface.SHOW_MODE, ScannerInterface.HIDE_MODE), scanner.getSupportedScannerInterface());
		assertEquals(List.of(ScannerPixelType.GRAY, ScannerPixelType.COLOR_RGB), scanner.getSupportedScannerPixelType());
		assertEquals(List.of(ScannerPaperSource.FLAT, ScannerPaperSource.AUTO), scanner.getSupportedScannerPaperSource());
		// Every paper size is expected. ScannerTwain offers a size other than MAX only when it
		// fits the bed, so the bed must reach US legal, 215.9 by 355.6 mm.
		assertEquals(List.of(ScannerPaperSize.values()), scanner.getSupportedScannerPaperSize());
		// 1..1200 dpi
		assertTrue(scanner.getSupportedScannerResolution().contains(ScannerResolution.DPI_1200));
		assertFalse(scanner.getSupportedScannerResolution().contains(ScannerResolution.DPI_2400));
		assertTrue(scanner.getSupportedScannerTransferFileType().containsAll(List.of("png", "jpeg")));
	}

	@Test
	public void scansOnePageAtTheSizeColourAndResolutionAsked() throws Exception {
		// Memory transfer in png, then file transfer in jpg
		Callback callback = new Callback();
		ScannerAction.scan(name(), settings(ScannerPaperSize.A5, ScannerPaperSource.FLAT, ScannerPixelType.GRAY,
				ScannerResolution.DPI_100, "memory", "png"), folder.getRoot().toPath(), callback);
		ScannerAction.scan(name(), settings(ScannerPaperSize.A4, ScannerPaperSource.FLAT, ScannerPixelType.COLOR_RGB,
				ScannerResolution.DPI_150, "file", "jpg"), folder.getRoot().toPath(), callback);
		assertEquals(List.of(), callback.messages);
		assertEquals(2, callback.pages.size());
		assertTrue(callback.pages.get(0).toString().endsWith(".png"));
		// Expected pixels are mm / 25.4 × dpi: A5 at 100 dpi gives 148 / 25.4 × 100 ≈ 582.7 by
		// 826.8, and one component means gray.
		assertPage(callback.pages.get(0), 148 / 25.4 * 100, 210 / 25.4 * 100, 1);
		assertTrue(callback.pages.get(1).toString().endsWith(".jpg"));
		// A4 at 150 dpi gives about 1240.2 by 1753.9 pixels, with three components for RGB.
		assertPage(callback.pages.get(1), 210 / 25.4 * 150, 297 / 25.4 * 150, 3);
	}

	private static void assertPage(Path page, double width, double height, int components) throws Exception {
		BufferedImage image = ImageIO.read(page.toFile());
		// A delta of one pixel absorbs the rounding of the fractional size.
		assertEquals(width, image.getWidth(), 1);
		assertEquals(height, image.getHeight(), 1);
		assertEquals(components, image.getColorModel().getNumComponents());
	}

	@Test
	public void stopsTheFeederWhenAPageIsRefused() throws Exception {
		// The test feeder holds 10 sheets
		Callback callback = new Callback();
		callback.limit = 2;
		ScannerAction.scan(name(), settings(ScannerPaperSize.A5, ScannerPaperSource.AUTO, ScannerPixelType.COLOR_RGB,
				ScannerResolution.DPI_100, "memory", "jpg"), folder.getRoot().toPath(), callback);
		assertEquals(List.of(), callback.messages);
		assertEquals(2, callback.pages.size());
		// Only the two pages handed over are on disk: no third sheet was scanned and no other file
		// is left.
		try (var files = Files.list(folder.getRoot().toPath())) {
			assertEquals(2, files.count());
		}
	}

	@Test
	public void reportsAnUnknownScannerAndAFailingScanimage() throws Exception {
		Callback callback = new Callback();
		// An unknown name should produce a fatal message naming it, not an exception; empty
		// settings suffice because no device is reached.
		ScannerAction.scan("nowhere", new ScannerSettingsAutomatic(), folder.getRoot().toPath(), callback);
		// The test device has no black and white mode: scanimage refuses it
		ScannerAction.scan(name(), settings(ScannerPaperSize.A5, ScannerPaperSource.FLAT, ScannerPixelType.BLACK_WHITE,
				ScannerResolution.DPI_100, "memory", "png"), folder.getRoot().toPath(), callback);
		assertEquals(2, callback.messages.size());
		assertTrue(callback.messages.get(0), callback.messages.get(0).contains("nowhere"));
		// The scanimage failure should surface as a fatal message quoting the rejected --mode
		// option.
		assertTrue(callback.messages.get(1), callback.messages.get(1).contains("--mode"));
		assertEquals(List.of(), callback.pages);
		// A failed scan must leave no file behind.
		try (var files = Files.list(folder.getRoot().toPath())) {
			assertEquals(0, files.count());
		}
	}
}
