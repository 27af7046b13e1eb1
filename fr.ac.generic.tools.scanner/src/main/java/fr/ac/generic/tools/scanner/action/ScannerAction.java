package fr.ac.generic.tools.scanner.action;

import fr.ac.generic.tools.scanner.Messages;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettings;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import fr.ac.generic.tools.scanner.model.scanner.ScannerTwain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanners of the machine and the scan itself, through SANE's command scanimage. No member throws:
 * scan failures reach the callback as a readable message.
 */
public class ScannerAction {

	private static final Logger log = LoggerFactory.getLogger(ScannerAction.class);

	private static final String SCANIMAGE = "scanimage"; //$NON-NLS-1$

	/** Known scanners, discovered on first use */
	private static Scanner[] scanners;

	private ScannerAction() {
	}

	/**
	 * @return the known scanners, never null
	 */
	public static synchronized Scanner[] getScanners() {
		// The first call runs the slow search while holding the class lock, so setScanners and
		// other callers wait until it ends.
		if (scanners == null) {
			scanners = searchScanners();
		}
		// Callers get a copy of the array, so replacing its elements leaves the known scanners as
		// they are.
		return scanners.clone();
	}

	/**
	 * @return the known scanner of that name, null when there is none
	 */
	public static Scanner getScanner(String name) {
		// Exact, case-sensitive match; a null name matches nothing and gives null.
		for (Scanner scanner : getScanners()) {
			if (scanner.getName().equals(name)) {
				return scanner;
			}
		}
		return null;
	}

	/**
	 * Makes the scanners found by a new search the known ones.
	 */
	public static synchronized void setScanners(Scanner[] found) {
		// found must not be null. Copied so later changes to the caller's array do not reach the
		// known scanners.
		scanners = found.clone();
	}

	/**
	 * Asks SANE for the scanners of the machine and their options. Slow: run it off the UI thread.
	 *
	 * @return the scanners found, empty when none or when scanimage fails
	 */
	public static Scanner[] searchScanners() {
		List<Scanner> found = new ArrayList<>();
		try {
			// One line a device: "device<TAB>vendor model"
			for (String line : run(SCANIMAGE, "-f", "%d\t%v %m%n").split("\n")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String[] device = line.split("\t", 2); //$NON-NLS-1$
				// Lines without a tab, such as the empty one after the last newline, are skipped.
				if (device.length < 2) {
					continue;
				}
				// The name is a radio value, so two devices of the same model get a number
				String name = device[1].trim();
				// Counts the earlier scanners with that name, bare or numbered. Three devices of
				// model "V M" become "V M", "V M (2)" and "V M (3)".
				int count = 1;
				for (Scanner scanner : found) {
					if (scanner.getName().equals(name) || scanner.getName().startsWith(name + " (")) { //$NON-NLS-1$
						count++;
					}
				}
				if (count > 1) {
					name = name + " (" + count + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				// An IOException in this second run ends the loop; the scanners already added are
				// still returned.
				found.add(new ScannerTwain(name, device[0], run(SCANIMAGE, "-d", device[0], "--help"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			log.warn("Unable to list the scanners with scanimage", e); //$NON-NLS-1$
		}
		log.info("{} scanner(s) found", Integer.valueOf(found.size())); //$NON-NLS-1$
		return found.toArray(new Scanner[0]);
	}

	/**
	 * Scans with the named scanner, writing each page into the folder as a file of the settings'
	 * output format, handed to callback.addPage; the scan stops when that returns false. A document
	 * feeder source scans every loaded sheet. Blocks until the end: run it off the UI thread.
	 */
	public static void scan(String scannerName, ScannerSettings settings, Path savingFolder, IScannerCallback callback) {
		Scanner scanner = getScanner(scannerName);
		// Also covers an unknown name, since getScanner then returns null.
		if (!(scanner instanceof ScannerTwain)) {
			callback.fatalMessage(NLS.bind(Messages.ScannerAction_UNKNOWN, scannerName));
			return;
		}
		ScannerTwain twain = (ScannerTwain) scanner;
		// Anything but "png", null included, gives JPEG. scanimage calls that format "jpeg" while
		// the file extension is "jpg".
		String extension = "png".equals(settings.getOutputFormat()) ? "png" : "jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String format = "jpg".equals(extension) ? "jpeg" : extension; //$NON-NLS-1$ //$NON-NLS-2$
		// The prefix marks this scan's files; the clean-up after a stop deletes by it.
		String prefix = "scan" + System.currentTimeMillis() + "_"; //$NON-NLS-1$ //$NON-NLS-2$
		Path page = savingFolder.resolve(prefix + "1." + extension); //$NON-NLS-1$

		List<String> command = new ArrayList<>(List.of(SCANIMAGE, "-d", twain.getDevice(), "--format=" + format)); //$NON-NLS-1$ //$NON-NLS-2$
		boolean feeder = false;
		// Interactive settings add no scan option, so the device keeps its current values.
		if (settings instanceof ScannerSettingsAutomatic) {
			command.addAll(twain.getOptions((ScannerSettingsAutomatic) settings));
			feeder = twain.isFeeder((ScannerSettingsAutomatic) settings);
		}
		if ("show".equals(settings.getIndicatorsMode())) { //$NON-NLS-1$
			command.add("-p"); //$NON-NLS-1$
		}
		boolean memory = false;
		if (feeder) {
			// scanimage's output holds one image only, so a feeder's pages are always written
			// by scanimage itself, each file name printed once the page is complete
			command.add("--batch=" + savingFolder.resolve(prefix + "%d." + extension)); //$NON-NLS-1$ //$NON-NLS-2$
			command.add("--batch-print"); //$NON-NLS-1$
		} else if ("file".equals(settings.getTransferMode())) { //$NON-NLS-1$
			// scanimage writes the single page to the file itself; its standard output stays
			// empty.
			command.add("--output-file=" + page); //$NON-NLS-1$
		} else {
			// The image comes on scanimage's standard output and is copied into page below.
			memory = true;
		}

		log.info("Scan: {}", command); //$NON-NLS-1$
		Process process;
		try {
			process = new ProcessBuilder(command).start();
		} catch (IOException e) {
			log.warn("Unable to run scanimage", e); //$NON-NLS-1$
			callback.fatalMessage(Messages.ScannerAction_MISSING);
			return;
		}
		StringBuilder errors = new StringBuilder();
		// Standard error is drained on its own thread so scanimage cannot block on a full error
		// pipe while standard output is read here.
		Thread errorReader = new Thread(() -> readErrors(process, errors), "scanimage errors"); //$NON-NLS-1$
		errorReader.start();

		Set<Path> pages = new HashSet<>();
		boolean stopped = false;
		try {
			if (memory) {
				// Fails with an IOException if page already exists.
				Files.copy(process.getInputStream(), page);
			} else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
				String line;
				// With --batch-print each line is the path of a finished page. In file mode the
				// loop only waits for the output to end.
				while (!stopped && (line = reader.readLine()) != null) {
					Path batchPage = Paths.get(line);
					pages.add(batchPage);
					stopped = !callback.addPage(batchPage);
				}
			}
			if (stopped) {
				// Without this, waitFor would wait for every sheet left in the feeder.
				process.destroy();
			}
			int exitValue = process.waitFor();
			// Joining ends the writes to errors and makes them visible to this thread.
			errorReader.join();
			if (stopped) {
				// Drop the pages scanimage had begun after the stop
				try (DirectoryStream<Path> files = Files.newDirectoryStream(savingFolder, prefix + "*")) { //$NON-NLS-1$
					for (Path file : files) {
						// pages holds only the pages handed to the callback; any other file of
						// this scan is removed.
						if (!pages.contains(file)) {
							Files.delete(file);
						}
					}
				}
			} else if (exitValue != 0) {
				// Pages of a feeder already handed stay; a single page is incomplete
				if (!feeder) {
					Files.deleteIfExists(page);
				}
				callback.fatalMessage(getErrorMessage(scannerName, exitValue, errors.toString()));
			} else if (!feeder) {
				// The single page is handed only after a zero exit, so it is always complete.
				callback.addPage(page);
			}
		} catch (IOException e) {
			log.warn("Unable to write the scanned page", e); //$NON-NLS-1$
			// Stops scanimage, since nothing reads its output any more.
			process.destroy();
			callback.fatalMessage(NLS.bind(Messages.ScannerAction_WRITE, e.getMessage()));
		} catch (InterruptedException e) {
			process.destroy();
			// Restores the interrupt flag; the callback gets no message in this case.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Reads the error output of scanimage; its progress lines, asked by "-p", go to the log.
	 */
	private static void readErrors(Process process, StringBuilder errors) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Progress lines stay out of errors so that the last line of errors is a real
				// message.
				if (line.startsWith("Progress:")) { //$NON-NLS-1$
					log.debug(line);
				} else {
					log.info("scanimage: {}", line); //$NON-NLS-1$
					errors.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			log.warn("Unable to read scanimage errors", e); //$NON-NLS-1$
		}
	}

	private static String getErrorMessage(String scannerName, int exitValue, String errors) {
		// Checked in this order; the first phrase found decides the message.
		if (errors.contains("Device busy")) { //$NON-NLS-1$
			return NLS.bind(Messages.ScannerAction_BUSY, scannerName);
		} else if (errors.contains("out of documents")) { //$NON-NLS-1$
			return NLS.bind(Messages.ScannerAction_FEEDER_EMPTY, scannerName);
		} else if (errors.contains("open of device")) { //$NON-NLS-1$
			return NLS.bind(Messages.ScannerAction_UNREACHABLE, scannerName);
		}
		// Otherwise the last line of scanimage tells why
		String[] lines = errors.trim().split("\n"); //$NON-NLS-1$
		return NLS.bind(Messages.ScannerAction_FAILED, Integer.valueOf(exitValue), lines[lines.length - 1]);
	}

	/**
	 * @return what the command writes to its standard output
	 */
	private static String run(String... command) throws IOException {
		// Standard error is discarded so its pipe never fills. The exit value is ignored and only
		// standard output counts.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Reading all the output before waitFor keeps scanimage from blocking on a full output
		// pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return output;
	}
}
