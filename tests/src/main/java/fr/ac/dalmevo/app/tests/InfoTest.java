/*
 * Runs the Info tab's commands and checks the views they open, the selection of their ribbon
 * buttons and the preference stores they write. The first test switches between About and
 * Preferences; the second changes one setting on each preferences page, keeps them with OK and
 * then undoes an edit with Cancel; the third sets the exit preference and answers the closing
 * question. Each test may change preference keys, and restorePreferences puts them back to their
 * defaults after every test, so later suites in AllTests start from the defaults.
 */
package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hexapixel.widgets.ribbon.RibbonButton;

import fr.ac.dalmevo.app.ApplicationWorkbenchAdvisor;
import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.info.Messages;
import fr.ac.generic.tools.mail.preference.MailPreference;
import fr.ac.generic.ui.ribbon.preference.RibbonPreference;
import fr.ac.generic.ui.ribbon.tabfolder.HGRibbonTabFolder;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.After;
import org.junit.Test;

/**
 * The Info tab: About and Preferences, the exit question.
 */
public class InfoTest {

	/**
	 * View ids, looked up with findView for an open view and findViewReference to check that a
	 * view is not open at all.
	 */
	private static final String ABOUT = "fr.ac.dalmevo.app.tab.info.view.about"; //$NON-NLS-1$
	private static final String PREFERENCES = "fr.ac.dalmevo.app.tab.info.view.preferences"; //$NON-NLS-1$

	@After
	public void restorePreferences() {
		Tests.sync(() -> {
			// These are the keys the Preferences view test stores; a key changed by a test but
			// missing here keeps its value for the tests that follow.
			for (String key : new String[] { "app.exit", "app.preview.zoom", "app.scan.indicator", "app.save.pdf.compression" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				AppPreference.getPreferenceStore().setToDefault(key);
			}
			RibbonPreference.getPreferenceStore().setToDefault("ribbon.color"); //$NON-NLS-1$
			MailPreference.getPreferenceStore().setToDefault("mail.smtp.host"); //$NON-NLS-1$
		});
	}

	@Test
	public void aboutAndPreferencesShareTheirPlaceAndSelectTheirRibbonButton() throws Exception {
		Tests.execute("fr.ac.dalmevo.app.tab.info.command.mainAbout"); //$NON-NLS-1$
		Tests.sync(() -> {
			IWorkbenchPage page = Tests.window().getActivePage();
			assertEquals("fr.ac.dalmevo.app.tab.info.perspectives.InfoPerspective", page.getPerspective().getId()); //$NON-NLS-1$
			assertTrue(page.isPartVisible(page.findView(ABOUT)));
			// A null reference means opening About closed Preferences rather than just hiding it
			// behind About.
			assertNull(page.findViewReference(PREFERENCES));
			assertTrue(ribbonButton(Messages.InfoRibbonTabManager_MainAbout_Name).isSelected());
			assertFalse(ribbonButton(Messages.InfoRibbonTabManager_MainPreferences_Name).isSelected());
		});
		Tests.execute("fr.ac.dalmevo.app.tab.info.command.mainPreferences"); //$NON-NLS-1$
		Tests.sync(() -> {
			IWorkbenchPage page = Tests.window().getActivePage();
			assertTrue(page.isPartVisible(page.findView(PREFERENCES)));
			assertNull(page.findViewReference(ABOUT));
			assertTrue(ribbonButton(Messages.InfoRibbonTabManager_MainPreferences_Name).isSelected());
			assertFalse(ribbonButton(Messages.InfoRibbonTabManager_MainAbout_Name).isSelected());
		});
		// Out of sight or closed, the view leaves its button unselected
		Pages.reset();
		// Pages.reset shows the Scan perspective, which leaves the Preferences view out of sight,
		// so its button must not stay selected.
		Tests.sync(() -> assertFalse(ribbonButton(Messages.InfoRibbonTabManager_MainPreferences_Name).isSelected()));
		Tests.execute("fr.ac.dalmevo.app.tab.info.command.mainPreferences"); //$NON-NLS-1$
		Tests.sync(() -> {
			IWorkbenchPage page = Tests.window().getActivePage();
			assertTrue(ribbonButton(Messages.InfoRibbonTabManager_MainPreferences_Name).isSelected());
			// Hiding the view directly, with no command, must also clear the button's selection.
			page.hideView(page.findView(PREFERENCES));
			assertFalse(ribbonButton(Messages.InfoRibbonTabManager_MainPreferences_Name).isSelected());
		});
	}

	@Test
	public void preferencesOkStoresEveryPageAndCancelRestores() throws Exception {
		Tests.execute("fr.ac.dalmevo.app.tab.info.command.mainPreferences"); //$NON-NLS-1$
		Tests.sync(() -> {
			Shell shell = Tests.window().getShell();
			page(shell, Messages.PreferencesView_PAGE_GENERAL_NAME);
			Tests.click(Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_EXIT_NONE));
			Tests.click(Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_RIBBON_GRAY));
			page(shell, Messages.PreferencesView_PAGE_PAGES_NAME);
			Tests.click(Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_PREVIEWZOOM_PAGE));
			page(shell, Messages.PreferencesView_PAGE_SCAN_NAME);
			Tests.click(Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_ADVANCED_INDICATOR_SHOW));
			page(shell, Messages.PreferencesView_PAGE_SAVE_NAME);
			// Other pages' combos can still exist in the shell; requiring a visible combo that
			// offers LZW picks the one on the Save page just shown.
			Combo compression = Tests.find(shell, Combo.class, combo -> combo.isVisible() && combo.indexOf("LZW") >= 0); //$NON-NLS-1$
			compression.select(compression.indexOf("LZW")); //$NON-NLS-1$
			// Selecting an item from code sends no event, so the click is what reports the new
			// choice to the view.
			Tests.click(compression);
			page(shell, Messages.PreferencesView_PAGE_MAIL_NAME);
			Label hostLabel = Tests.find(shell, Label.class, Messages.PreferencesView_SECTION_SMTP_HOST);
			Control[] siblings = hostLabel.getParent().getChildren();
			// The host field is taken as the control just after its label among the parent's
			// children, so this relies on the label being created right before its text field.
			Text host = (Text) siblings[java.util.Arrays.asList(siblings).indexOf(hostLabel) + 1];
			host.setText("smtp.example.org"); //$NON-NLS-1$
			// OK stores every page at once; the assertions below read each store directly.
			Tests.click(Tests.find(shell, ToolItem.class, Messages.PreferencesView_ACTION_OK));

			IPreferenceStore store = AppPreference.getPreferenceStore();
			assertEquals("ask.none", store.getString("app.exit")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("gray", RibbonPreference.getPreferenceStore().getString("ribbon.color")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("page", store.getString("app.preview.zoom")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("show", store.getString("app.scan.indicator")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("LZW", store.getString("app.save.pdf.compression")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("smtp.example.org", MailPreference.getPreferenceStore().getString("mail.smtp.host")); //$NON-NLS-1$ //$NON-NLS-2$

			// Cancel puts the stored choice back
			page(shell, Messages.PreferencesView_PAGE_GENERAL_NAME);
			Button always = Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_EXIT_ALWAYS);
			Tests.click(always);
			Tests.click(Tests.find(shell, ToolItem.class, Messages.PreferencesView_ACTION_CANCEL));
			// Cancel resets the radio buttons to the stored choice, so the clicked Always button
			// loses its selection and None regains it.
			assertFalse(always.getSelection());
			assertTrue(Tests.find(shell, Button.class, Messages.PreferencesView_SECTION_EXIT_NONE).getSelection());
			assertEquals("ask.none", store.getString("app.exit")); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	@Test
	public void exitAsksAsThePreferenceSays() throws Exception {
		Pages.reset();
		IPreferenceStore store = AppPreference.getPreferenceStore();
		store.setValue("app.exit", "ask.none"); //$NON-NLS-1$ //$NON-NLS-2$
		// With ask.none there is no question, so a null answer clicks nothing and shutdown goes
		// ahead.
		assertTrue(preShutdown(null));
		store.setValue("app.exit", "ask.documents"); //$NON-NLS-1$ //$NON-NLS-2$
		// ask.documents asks nothing while Pages.reset has left no pages.
		assertTrue(preShutdown(null));
		IFile page = ScanProjectFactory.getPageFolder().getFile("exit.png"); //$NON-NLS-1$
		// A one-byte file in the page folder gives the program a document, so ask.documents now
		// asks, and No cancels the shutdown.
		page.create(new ByteArrayInputStream(new byte[1]), true, null);
		try {
			assertFalse(preShutdown(IDialogConstants.NO_LABEL));
			store.setValue("app.exit", "ask.always"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(preShutdown(IDialogConstants.YES_LABEL));
		} finally {
			// The page is deleted even if an assertion fails, so the next test does not find a
			// leftover document.
			page.delete(true, null);
		}
	}

	/**
	 * The program's answer to a closing window, the user answering its question when there is one.
	 */
	private static boolean preShutdown(String answer) throws InterruptedException {
		// A one-element array lets the lambda write the answer; it stays null until preShutdown
		// has returned, which waitFor polls for below.
		Boolean[] result = new Boolean[1];
		Tests.activate();
		// preShutdown is posted with asyncExec so that Tests.sync can return while its question
		// dialog is open, leaving the test free to click an answer.
		Tests.sync(() -> Tests.window().getShell().getDisplay().asyncExec(() -> result[0] = new ApplicationWorkbenchAdvisor().preShutdown()));
		if (answer != null) {
			// The question is the shell titled with the advisor's message; it is only searched for
			// when an answer is expected.
			Tests.waitFor(() -> Tests.shell(fr.ac.dalmevo.app.Messages.ApplicationWorkbenchAdvisor_TITLE) != null);
			Tests.sync(() -> Tests.click(Tests.find(Tests.shell(fr.ac.dalmevo.app.Messages.ApplicationWorkbenchAdvisor_TITLE), Button.class, answer)));
		}
		Tests.waitFor(() -> result[0] != null);
		return result[0];
	}

	private static void page(Shell shell, String name) {
		// Preferences pages are chosen by clicking their entry in the page tree, matched by its
		// shown name.
		Tests.click(Tests.find(shell, TreeItem.class, name));
	}

	private static RibbonButton ribbonButton(String name) {
		// Buttons are found in the Info ribbon tab by their name text, the same message the tab
		// uses to build them.
		return Tests.find(HGRibbonTabFolder.getRibbonTab("fr.ac.dalmevo.app.tab.info.infoRibbonTab"), RibbonButton.class, //$NON-NLS-1$
				button -> name.equals(button.getName()));
	}
}
