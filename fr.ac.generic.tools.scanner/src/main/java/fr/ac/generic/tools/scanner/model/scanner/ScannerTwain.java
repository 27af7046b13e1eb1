package fr.ac.generic.tools.scanner.model.scanner;

import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerInterface;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A scanner of the TWAIN kind, the driver interface of Windows. On the Linux machines the program
 * runs on, the driver interface is SANE: the device of a TWAIN-kind scanner is reached through
 * SANE's command scanimage (Debian package sane-utils), and what it supports is read from the
 * options scanimage prints for it.
 */
public class ScannerTwain extends Scanner {

	/**
	 * An option line of "scanimage --help", e.g. "    --mode Gray|Color [Gray]": name, then its
	 * constraint without the current value in brackets.
	 */
	private static final Pattern OPTION = Pattern.compile("^\\s+(--mode|--source|--resolution|-x|-y) (.+?)( \\[[^\\]]*\\])?$"); //$NON-NLS-1$

	/**
	 * Only the first such line counts. "--format=pnm|tiff|png|jpeg" gives four formats.
	 */
	private static final Pattern FORMATS = Pattern.compile("--format=(\\S+)"); //$NON-NLS-1$

	/** Width and height in mm of the paper sizes other than MAX */
	private static final Map<ScannerPaperSize, double[]> SIZES = new EnumMap<>(Map.of(
			ScannerPaperSize.A4, new double[] { 210, 297 },
			ScannerPaperSize.A5, new double[] { 148, 210 },
			ScannerPaperSize.USLETTER, new double[] { 215.9, 279.4 },
			ScannerPaperSize.USLEGAL, new double[] { 215.9, 355.6 }));

	private final String device;

	/** The device's own names of its modes and sources */
	private final Map<ScannerPixelType, String> modes = new EnumMap<>(ScannerPixelType.class);

	/**
	 * The values are the device's own names, passed back as --source.
	 */
	private final Map<ScannerPaperSource, String> sources = new EnumMap<>(ScannerPaperSource.class);

	/** Size of the bed in mm, 0 when the device has no scan area option */
	private double maxWidth;

	/**
	 * With maxWidth, it decides which paper sizes are offered and whether -x/-y options are sent.
	 */
	private double maxHeight;

	/**
	 * @param name unique name shown to the user
	 * @param device SANE device name, e.g. "test:0"
	 * @param options output of "scanimage -d device --help"
	 */
	public ScannerTwain(String name, String device, String options) {
		super(name);
		this.device = device;
		// SANE has no driver dialog of its own: the device's own settings stand in for it
		interfaces.add(ScannerInterface.SHOW_MODE);
		interfaces.add(ScannerInterface.HIDE_MODE);
		for (String line : options.split("\n")) { //$NON-NLS-1$
			Matcher formats = FORMATS.matcher(line);
			// Only the first --format line is kept.
			if (formats.find() && transferFileTypes.isEmpty()) {
				transferFileTypes.addAll(List.of(formats.group(1).split("\\|"))); //$NON-NLS-1$
			}
			Matcher option = OPTION.matcher(line);
			if (option.matches()) {
				// "1..1200dpi (in steps of 1)" gives "1..1200"
				String constraint = option.group(2).replaceAll(" \\(in steps of .*\\)$", "").replaceAll("(dpi|mm)$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				readOption(option.group(1), constraint);
			}
		}
		// EnumMap keys come in declaration order: BLACK_WHITE, GRAY, COLOR_RGB.
		pixelTypes.addAll(modes.keySet());
		paperSources.addAll(sources.keySet());
		// MAX is always offered. Without -x/-y options the bed stays 0 by 0 and nothing else fits.
		paperSizes.add(ScannerPaperSize.MAX);
		for (Map.Entry<ScannerPaperSize, double[]> size : SIZES.entrySet()) {
			// A bed of 215.9 by 297 mm fits A4, A5 and USLETTER but not USLEGAL, whose 355.6 mm
			// exceeds 297.
			if (size.getValue()[0] <= maxWidth && size.getValue()[1] <= maxHeight) {
				paperSizes.add(size.getKey());
			}
		}
	}

	private void readOption(String name, String constraint) {
		// Both splits are made; each case uses the one that fits the form of its constraint.
		String[] values = constraint.split("\\|"); //$NON-NLS-1$
		// A range "min..max" or a list "75|150|300"
		String[] range = constraint.split("\\.\\."); //$NON-NLS-1$
		switch (name) {
			case "--mode": //$NON-NLS-1$
				for (String value : values) {
					String mode = value.toLowerCase(Locale.ROOT);
					// Colour is tested first, so a value naming both colour and gray counts as
					// colour. With putIfAbsent, the first value of a kind wins.
					if (mode.contains("color") || mode.contains("colour")) { //$NON-NLS-1$ //$NON-NLS-2$
						modes.putIfAbsent(ScannerPixelType.COLOR_RGB, value);
					} else if (mode.contains("gray") || mode.contains("grey")) { //$NON-NLS-1$ //$NON-NLS-2$
						modes.putIfAbsent(ScannerPixelType.GRAY, value);
					} else if (mode.contains("lineart") || mode.contains("binary") || mode.contains("black")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						modes.putIfAbsent(ScannerPixelType.BLACK_WHITE, value);
					}
				}
				break;
			case "--source": //$NON-NLS-1$
				for (String value : values) {
					String source = value.toLowerCase(Locale.ROOT);
					// "normal" must match exactly, while the other words may be part of a longer
					// value.
					if (source.contains("flatbed") || source.equals("normal")) { //$NON-NLS-1$ //$NON-NLS-2$
						sources.putIfAbsent(ScannerPaperSource.FLAT, value);
					} else if (source.contains("adf") || source.contains("feeder")) { //$NON-NLS-1$ //$NON-NLS-2$
						sources.putIfAbsent(ScannerPaperSource.AUTO, value);
					}
				}
				break;
			case "--resolution": //$NON-NLS-1$
				for (ScannerResolution resolution : ScannerResolution.values()) {
					double dpi = ScannerDataTools.getResolutionValue(resolution);
					// "50..1200" keeps DPI_100 to DPI_1200; "75|150|300" keeps DPI_150 and
					// DPI_300.
					boolean supported = range.length == 2 ? number(range[0]) <= dpi && dpi <= number(range[1])
							: List.of(values).stream().anyMatch(value -> number(value) == dpi);
					if (supported) {
						resolutions.add(resolution);
					}
				}
				break;
			default:
				// -x or -y: "0..215.9", the upper bound is the size of the bed
				double max = number(range[range.length - 1]);
				if ("-x".equals(name)) { //$NON-NLS-1$
					maxWidth = max;
				} else {
					maxHeight = max;
				}
				break;
		}
	}

	private static double number(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			// -1 never matches a resolution and fails the size checks, so an unreadable value
			// drops out.
			return -1;
		}
	}

	/**
	 * @return the SANE device name given to scanimage
	 */
	public String getDevice() {
		return device;
	}

	/**
	 * @return true when the paper source is a document feeder of this device
	 */
	public boolean isFeeder(ScannerSettingsAutomatic settings) {
		// AUTO asked of a device without a feeder is not treated as a feeder scan.
		return settings.getPaperSource() == ScannerPaperSource.AUTO && sources.containsKey(ScannerPaperSource.AUTO);
	}

	/**
	 * @return the scanimage options giving the settings to the device
	 */
	public List<String> getOptions(ScannerSettingsAutomatic settings) {
		List<String> options = new ArrayList<>();
		if (settings.getPixelType() != null) {
			// A type the device lacks is passed as is, so that scanimage refuses the scan
			options.add("--mode=" + modes.getOrDefault(settings.getPixelType(), settings.getPixelType().name())); //$NON-NLS-1$
		}
		if (settings.getResolution() != null) {
			// The cast gives a whole number, e.g. "--resolution=300".
			options.add("--resolution=" + (int) ScannerDataTools.getResolutionValue(settings.getResolution())); //$NON-NLS-1$
		}
		// No --source at all when the device lists no source option.
		if (settings.getPaperSource() != null && !sources.isEmpty()) {
			options.add("--source=" + sources.getOrDefault(settings.getPaperSource(), settings.getPaperSource().name())); //$NON-NLS-1$
		}
		// MAX uses the bed size. A null size finds nothing in SIZES and adds no option.
		double[] size = settings.getPaperSize() == ScannerPaperSize.MAX ? new double[] { maxWidth, maxHeight } : SIZES.get(settings.getPaperSize());
		// The area is sent only when the bed size is known and positive.
		if (size != null && maxWidth > 0 && maxHeight > 0) {
			// Values in mm, e.g. A4 gives "-x 210.0 -y 297.0".
			options.addAll(List.of("-x", String.valueOf(size[0]), "-y", String.valueOf(size[1]))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return options;
	}
}
