/*
 * Starts a scan in the background with the scanner and settings chosen through the scan commands'
 * radio states. execute refuses while a "scanJob" exists, resolves the scanner by its radio name,
 * and builds either interactive settings or automatic ones filled from the format, source, colour
 * and resolution radio values. Preferences then set indicator, transfer mode and output format for
 * both kinds. A Job in the "scanJob" family calls ScannerAction.scan with the page folder as
 * destination, which is the folder the save handlers read from.
 */
package fr.ac.dalmevo.app.tab.scan.handler;

import fr.ac.generic.tools.scanner.action.IScannerCallback;
import fr.ac.generic.tools.scanner.action.ScannerAction;
import fr.ac.generic.tools.scanner.model.data.ScannerDataTools;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.generic.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.generic.tools.scanner.model.data.ScannerPixelType;
import fr.ac.generic.tools.scanner.model.data.ScannerResolution;
import fr.ac.generic.tools.scanner.model.scanner.Scanner;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettings;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import fr.ac.generic.tools.scanner.model.scanner.ScannerSettingsInteractif;
import fr.ac.generic.tools.scanner.model.scanner.ScannerTwain;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.Activator;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.dalmevo.app.tab.scan.action.ScanProjectAction;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.IProgressConstants2;
import org.eclipse.ui.services.ISourceProviderService;

public class MainScanHandler extends AbstractHandler {

	/**
	 * This threshold is in dpi. It is compared with the chosen resolution for Twain scanners that
	 * do not transfer through files.
	 */
	private static final double MAX_MEMORY_RESOLUTION = 300;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Clear temp file for rollback action
		ISourceProviderService sourceProviderService = HandlerUtil
				.getActiveWorkbenchWindow(event).getService(ISourceProviderService.class);
		// Called before the job check, so even a refused scan clears the rollback state.
		ScanProjectAction.clearRollback(sourceProviderService);

		// Check job
		final Job[] scanJobs = Job.getJobManager().find("scanJob");
		// Only the first "scanJob" is checked; a second scan is refused while one is running,
		// sleeping or waiting to start, that is in any state but NONE.
		if (scanJobs.length > 0 && scanJobs[0].getState() != Job.NONE) {
			return null;
		}

		String scannerName = null;
		Scanner scanner = null;
		ScannerSettings setting = null;
		String scannerFormatState = null;
		String scannerSourceState = null;
		String scannerColorState = null;
		String scannerDpiState = null;

		// Check scanner
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		scannerName = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerName")
				.getState("org.eclipse.ui.commands.radioState").getValue();
		// "empty" is the radio value when no scanner is chosen. The command then ends silently, as
		// it also does when no scanner of that name is found.
		if ("empty".equals(scannerName)) {
			return null;
		}
		scanner = ScannerAction.getScanner(scannerName);
		if (scanner == null) {
			return null;
		}

		// Get setting
		IPreferenceStore appPreference = AppPreference.getPreferenceStore();
		// True only when the transfer preference is exactly "file". The same string is passed
		// unchanged to setTransferMode below.
		boolean transfertFileEnable = "file".equals(appPreference.getString("app.scan.transfert"));
		String scanMode = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerInterface")
				.getState("org.eclipse.ui.commands.radioState").getValue();
		// Any value other than "interactif", including null, selects automatic settings.
		if ("interactif".equals(scanMode)) {
			// Full interactive settings
			setting = new ScannerSettingsInteractif();
		} else {
			// Automatic settings
			setting = new ScannerSettingsAutomatic();

			// Get settings
			scannerFormatState = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerFormat")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			scannerSourceState = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerSource")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			scannerColorState = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerColor")
					.getState("org.eclipse.ui.commands.radioState").getValue();
			scannerDpiState = (String) commandService.getCommand("fr.ac.dalmevo.app.tab.scan.command.ScannerDpi")
					.getState("org.eclipse.ui.commands.radioState").getValue();

			// Transfert settings
			if (scannerFormatState != null) {
				((ScannerSettingsAutomatic) setting).setPaperSize(ScannerPaperSize.valueOf(scannerFormatState));
			}
			// As with paper size, each radio value must be a constant name of its enum, since
			// valueOf throws IllegalArgumentException otherwise. A null value leaves that setting
			// as the new ScannerSettingsAutomatic had it.
			if (scannerSourceState != null) {
				((ScannerSettingsAutomatic) setting).setPaperSource(ScannerPaperSource.valueOf(scannerSourceState));
			}
			if (scannerColorState != null) {
				((ScannerSettingsAutomatic) setting).setPixelType(ScannerPixelType.valueOf(scannerColorState));
			}
			if (scannerDpiState != null) {
				ScannerResolution resolution = ScannerResolution.valueOf(scannerDpiState);

				// Check max resolution for twain scanner
				if (scanner instanceof ScannerTwain
						&& (!transfertFileEnable || scanner.getSupportedScannerTransferFileType().isEmpty())) {
					// Reached for a Twain scanner when transfer is not by file or the scanner
					// reports no file transfer type.
					double dpi = ScannerDataTools.getResolutionValue(resolution);
					// Example: 600 dpi is above 300 and drops to DPI_200. 300 dpi itself is kept,
					// and the fallback is 200, not 300.
					if (dpi > MAX_MEMORY_RESOLUTION) {
						resolution = ScannerResolution.DPI_200;
					}
				}

				((ScannerSettingsAutomatic) setting).setResolution(resolution);
			}
		}
		// These three preferences apply in both modes, including interactive.
		setting.setIndicatorsMode(appPreference.getString("app.scan.indicator"));
		setting.setTransferMode(appPreference.getString("app.scan.transfert"));
		setting.setOutputFormat(appPreference.getString("app.pages.temp.format"));

		// Set saving path
		Path savingPath = Paths.get(ScanProjectFactory.getPageFolder().getLocationURI());

		// Start job
		final String finalScannerName = scannerName;
		final ScannerSettings finalSetting = setting;
		final Path finalSavingPath = savingPath;
		Job job = new Job(Messages.MainScanHandler_TASK) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Update monitor
				monitor.beginTask(Messages.MainScanHandler_TASK, IProgressMonitor.UNKNOWN);
				monitor.subTask(Messages.MainScanHandler_WAIT);

				// Call scan
				final IScannerCallback callback = new MainScanHandlerCallback(HandlerUtil.getActiveShell(event), monitor);
				ScannerAction.scan(finalScannerName, finalSetting, finalSavingPath, callback);

				monitor.done();
				// OK is returned without checking anything from the scan call.
				return Status.OK_STATUS;
			}

			@Override
			public boolean belongsTo(Object family) {
				// This family is what the find("scanJob") guard at the start of execute matches.
				return "scanJob".equals(family);
			}
		};
		job.setProperty(IProgressConstants2.SHOW_IN_TASKBAR_ICON_PROPERTY, Boolean.TRUE);
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		job.setProperty(IProgressConstants.ICON_PROPERTY,
				Activator.getImageDescriptor("icons/32/Action_Scan.png"));
		// The workspace root rule, also used by the save Jobs, stops a scan and a save from
		// running together. A Job scheduled while the other runs waits.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.setUser(true);
		job.schedule();

		return null;
	}
}
