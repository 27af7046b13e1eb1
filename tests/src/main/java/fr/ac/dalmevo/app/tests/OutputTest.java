package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ac.dalmevo.app.model.preference.AppPreference;
import fr.ac.dalmevo.app.tab.scan.Messages;
import fr.ac.generic.tools.mail.preference.MailPreference;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Output jobs of the Scan tab: save, print and send, all pages or the selection.
 */
public class OutputTest {

	private Path folder;

	@Before
	public void pages() throws Exception {
		Pages.reset();
		folder = Files.createTempDirectory("output"); //$NON-NLS-1$
		// Saving neither opens the file nor deletes the saved pages unless a test sets
		// "app.save.delete" to "yes"; restorePreferences puts both back for the other test
		// classes.
		AppPreference.getPreferenceStore().setValue("app.save.open", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		AppPreference.getPreferenceStore().setValue("app.save.delete", "no"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@After
	public void restorePreferences() {
		AppPreference.getPreferenceStore().setToDefault("app.save.open"); //$NON-NLS-1$
		AppPreference.getPreferenceStore().setToDefault("app.save.delete"); //$NON-NLS-1$
	}

	@Test
	public void saveAllAsPdfAndSelectionAsPng() throws Exception {
		List<IFile> pages = PagesTest.add(3);
		Pages.radio("SaveFormat", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		Path pdf = folder.resolve("all.pdf"); //$NON-NLS-1$
		// The dialog adds the extension of its filter
		Tests.answer(Pages.COMMAND + "MainSave", folder.resolve("all").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// Waiting for three frames, not just for the file, covers a PDF still being written:
		// frames gives -1 or another count until then.
		Tests.waitFor(() -> Files.exists(pdf) && frames(pdf) == 3);

		AppPreference.getPreferenceStore().setValue("app.save.delete", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		Pages.radio("SaveFormat", "png"); //$NON-NLS-1$ //$NON-NLS-2$
		PagesTest.select(pages.get(1));
		Path png = folder.resolve("one.png"); //$NON-NLS-1$
		Tests.answer(Pages.COMMAND + "MainSaveSelection", folder.resolve("one").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// With deletion on, saving the selected page removes it, so 3 pages leave 2. 120 is the
		// width Pages.make gives every page.
		Tests.waitFor(() -> Pages.labels().size() == 2);
		assertEquals(120, PagesTest.image(png).getWidth());
	}

	@Test
	public void printGivesOnePagePerSheetOnlyTheSelectionFromItsDialogAsItOpensAndKeepsThePagesWhenItCannotStart() throws Exception {
		// The dialog's "Print to File" printer writes output.pdf in the program's folder
		Path output = Paths.get("output.pdf").toAbsolutePath(); //$NON-NLS-1$
		// A file left by an earlier run would otherwise pass the frame count.
		Files.deleteIfExists(output);
		AppPreference.getPreferenceStore().setValue("app.save.delete", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		PagesTest.add(2);
		print("MainPrint"); //$NON-NLS-1$
		Tests.waitFor(() -> Pages.labels().isEmpty());
		assertEquals(2, frames(output));
		Files.delete(output);

		// The selection's dialog, accepted as it opens, prints the selected pages in the page list's order
		List<IFile> pages = PagesTest.add(4);
		PagesTest.select(pages.get(3), pages.get(1));
		print("MainPrintSelection"); //$NON-NLS-1$
		// Pages 3 and 1 were selected in that order, and add gave page i a red of 40 × i. The
		// sheets read 1 then 3.
		assertEquals(List.of(1, 3), List.of(added(output, 0), added(output, 1)));
		Files.delete(output);
		Tests.waitFor(() -> Pages.labels().size() == 2);

		// Without its spool folder (the test runtime's TMPDIR), the print job cannot start
		Path spool = Paths.get(System.getenv("TMPDIR")); //$NON-NLS-1$
		// Files.delete removes only an empty folder; the finally block recreates it, empty, for
		// the rest of the run.
		Files.delete(spool);
		try {
			PagesTest.select(pages.get(0));
			print("MainPrintSelection"); //$NON-NLS-1$
			// Two pages still listed with deletion on means the failed print deleted nothing. The
			// job must still end within print's 60 seconds.
			assertEquals(2, Tests.sync(Pages::labels).size());
		} finally {
			Files.createDirectory(spool);
		}
	}

	@Test
	public void sendAllMailsTheDocumentAndAMissingServerOnlyWarns() throws Exception {
		// Port 3025 on the loopback address must match "mail.smtp.port" below.
		GreenMail greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)); //$NON-NLS-1$
		greenMail.start();
		try {
			PagesTest.select(PagesTest.add(2).get(0));
			Pages.radio("SaveFormat", "tiff"); //$NON-NLS-1$ //$NON-NLS-2$
			IPreferenceStore mail = MailPreference.getPreferenceStore();
			// An empty host only brings the warning. Nothing reaches the server, so it later holds
			// exactly one message.
			mail.setValue("mail.smtp.host", ""); //$NON-NLS-1$ //$NON-NLS-2$
			Tests.executeLater(Pages.COMMAND + "MainSendSelection"); //$NON-NLS-1$
			Tests.waitFor(() -> Tests.shell(Messages.MainSendHandler_MSG_TITLE) != null);
			Tests.sync(() -> Tests.click(Tests.find(Tests.shell(Messages.MainSendHandler_MSG_TITLE), Button.class, IDialogConstants.OK_LABEL)));

			mail.setValue("mail.smtp.host", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			mail.setValue("mail.smtp.port", "3025"); //$NON-NLS-1$ //$NON-NLS-2$
			mail.setValue("mail.smtp.from", "scan@example.org"); //$NON-NLS-1$ //$NON-NLS-2$
			Tests.executeLater(Pages.COMMAND + "MainSend"); //$NON-NLS-1$
			Tests.waitFor(() -> dialog() != null);
			Tests.sync(() -> SendFileDialogTest.type(dialog(), "jean@example.org", "Pages", "", "pages")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertTrue(greenMail.waitForIncomingEmail(60000, 1));
			assertEquals(1, greenMail.getReceivedMessages().length);
			// The attachment is the two pages as one TIFF document (content handlers are found through the context
			// class loader)
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
			try {
				MimeBodyPart attachment = (MimeBodyPart) ((MimeMultipart) greenMail.getReceivedMessages()[0].getContent()).getBodyPart(1);
				assertEquals("pages.tiff", attachment.getFileName()); //$NON-NLS-1$
				Path received = folder.resolve("received.tiff"); //$NON-NLS-1$
				attachment.saveFile(received.toFile());
				assertEquals(2, frames(received));
			} finally {
				Thread.currentThread().setContextClassLoader(loader);
			}
		} finally {
			greenMail.stop();
			MailPreference.getPreferenceStore().setToDefault("mail.smtp.host"); //$NON-NLS-1$
		}
	}

	/**
	 * The dialog a command opened: a shell with an OK button other than the window (UI thread).
	 */
	private static Shell dialog() {
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell.isVisible() && shell != Tests.window().getShell() && Tests.find(shell, Button.class, IDialogConstants.OK_LABEL) != null) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Prints on the print dialog's first printer and waits for the print job.
	 */
	private static void print(String command) throws Exception {
		// The listener is added before the command runs, so a job that ends at once is not missed.
		// Any job of the "saveJob" family releases the latch.
		CountDownLatch printed = new CountDownLatch(1);
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().belongsTo("saveJob")) { //$NON-NLS-1$
					printed.countDown();
				}
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			Tests.openNative(Pages.COMMAND + command);
			// The print dialog is native, so keys go through xdotool. The pause lets Down take
			// effect before Return accepts.
			Tests.xdotool("key", "Down"); //$NON-NLS-1$ //$NON-NLS-2$
			Thread.sleep(500);
			Tests.xdotool("key", "Return"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(printed.await(60, TimeUnit.SECONDS));
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
	}

	/**
	 * Which of the pages {@link PagesTest#add(int)} made a page of a document shows: their red goes up by 40, read
	 * near the page's top left corner by ImageMagick.
	 */
	private static int added(Path document, int page) throws Exception {
		// ImageMagick numbers pages from 0. The format prints the red of the pixel at (40, 40) as
		// 0 to 255, rounded.
		String red = magick("convert", document + "[" + page + "]", "-crop", "1x1+40+40", "-format", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"%[fx:int(255*r+0.5)]", "info:"); //$NON-NLS-1$ //$NON-NLS-2$
		// Rounding accepts a red within 20 of a multiple of 40: 118 still gives 3.
		return Math.round(Integer.parseInt(red.trim()) / 40f);
	}

	/**
	 * The number of pages of a document, as ImageMagick reads it.
	 */
	static int frames(Path document) {
		try {
			// identify writes one line per frame. The result is -1 when the command cannot run, so
			// waits keep polling.
			return (int) magick("identify", document.toString()).lines().count(); //$NON-NLS-1$
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * What an ImageMagick command writes to its standard output.
	 */
	private static String magick(String... command) throws Exception {
		Process process = new ProcessBuilder(command).start();
		// Standard output is read to its end before waitFor, so a long output cannot fill the pipe
		// and block the process. The exit status is not checked, and a failing command gives what
		// it wrote.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}
}
