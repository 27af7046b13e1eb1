package fr.ac.dalmevo.app.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ac.generic.tools.mail.dialog.SendFileDialog;
import fr.ac.generic.tools.mail.preference.MailPreference;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The mail dialog sends its attachment through a GreenMail SMTP server on this machine.
 */
public class SendFileDialogTest {

	/**
	 * A new server is created for each test and stopped after it.
	 */
	private GreenMail greenMail;

	@Before
	public void startServer() {
		// Host and port must match the preferences set just below.
		greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		MailPreference.getPreferenceStore().setValue("mail.smtp.host", "127.0.0.1");
		MailPreference.getPreferenceStore().setValue("mail.smtp.port", "3025");
		MailPreference.getPreferenceStore().setValue("mail.smtp.from", "scan@example.org");
	}

	@After
	public void stopServer() {
		// Stopped after each test, so the next one can bind the same port again.
		greenMail.stop();
	}

	@Test
	public void sendsTheFileToEveryRecipient() throws Exception {
		// Recipients are separated by a semicolon, and the file name is given without an
		// extension.
		SendFileDialog dialog = fill("jean@example.org; marie@example.org", "Pi\u00e8ces", "Bonjour", "scan 1");
		Path file = dialog.getFile();
		// The dialog adds the extension given to its constructor to the typed name.
		assertEquals("scan 1.pdf", file.getFileName().toString());
		// Bytes 0 and 0xFF are included, so any transfer that altered bytes would fail the
		// comparison below.
		byte[] bytes = { '%', 'P', 'D', 'F', 0, (byte) 0xFF };
		Files.write(file, bytes);
		assertTrue(dialog.sendFile());
		// After sending, the folder that held the file is removed.
		assertFalse(Files.exists(file.getParent()));

		// Two messages are awaited, one for each recipient, for up to 10 s.
		assertTrue(greenMail.waitForIncomingEmail(10000, 2));
		MimeMessage message = greenMail.getReceivedMessages()[0];
		// The semicolon-separated list came out as two addresses joined by a comma.
		assertEquals("jean@example.org, marie@example.org", InternetAddress.toString(message.getRecipients(RecipientType.TO)));
		assertEquals("scan@example.org", InternetAddress.toString(message.getFrom()));
		assertEquals("Pi\u00e8ces", message.getSubject());
		// Content handlers are found through the context class loader, as in the dialog.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
		try {
			MimeMultipart multipart = (MimeMultipart) message.getContent();
			assertEquals("Bonjour", multipart.getBodyPart(0).getContent());
			BodyPart attachment = multipart.getBodyPart(1);
			assertEquals("scan 1.pdf", attachment.getFileName());
			assertArrayEquals(bytes, attachment.getInputStream().readAllBytes());
		} finally {
			// The thread's own class loader is restored even when an assertion fails.
			Thread.currentThread().setContextClassLoader(loader);
		}
	}

	@Test
	public void invalidAddressKeepsTheDialogOpenAndADeadServerGivesFalse() throws Exception {
		// The recipients are separated by a comma, and the second address has no domain.
		SendFileDialog refused = fill("jean@example.org, marie", "", "", "scan");
		// The dialog refused OK and stays open, and it gives no file.
		assertNotNull(Tests.sync(refused::getShell));
		assertNull(refused.getFile());
		Tests.sync(refused::close);

		// Port 0 picks a free port; the socket is closed at the end of the try, so nothing listens
		// on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			MailPreference.getPreferenceStore().setValue("mail.smtp.port", String.valueOf(socket.getLocalPort()));
		}
		SendFileDialog dialog = fill("jean@example.org", "", "", "scan");
		// A file must exist to be sent; the send then fails on the connection, and sendFile gives
		// false.
		Files.write(dialog.getFile(), new byte[] { 1 });
		assertFalse(dialog.sendFile());
	}

	/**
	 * Opens the dialog for a pdf, types recipients, subject, message and file name in its fields and presses OK.
	 */
	private static SendFileDialog fill(String... values) {
		return Tests.sync(() -> {
			SendFileDialog dialog = new SendFileDialog(Tests.window().getShell(), "pdf");
			// Without blocking, open returns at once, so the fields can be filled in the same
			// UI-thread run.
			dialog.setBlockOnOpen(false);
			dialog.open();
			type(dialog.getShell(), values);
			return dialog;
		});
	}

	/**
	 * Types the values in the dialog's fields, in their order, and presses OK (UI thread).
	 */
	static void type(Shell shell, String... values) {
		List<Control> controls = new ArrayList<>();
		// Controls are collected depth first, parents before children, which sets the order of the
		// fields.
		collect(shell, controls);
		// The title area's message is a read-only text: only the editable ones are the fields.
		List<Text> texts = controls.stream().filter(c -> c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0)
				.map(Text.class::cast).toList();
		for (int i = 0; i < values.length; i++) {
			texts.get(i).setText(values[i]);
		}
		// The OK button is found by the OK_ID that JFace stores as its data, and its Selection
		// listeners run as a click would run them.
		controls.stream().filter(c -> Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData())).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	private static void collect(Control control, List<Control> controls) {
		// Each control is added before its children, which are visited in getChildren order.
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}
}
