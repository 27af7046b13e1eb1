package fr.ac.generic.tools.mail.dialog;

import fr.ac.generic.tools.mail.Messages;
import fr.ac.generic.tools.mail.preference.MailPreference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks for the recipients, subject, message and attachment name of a mail, then sends the attachment, once the
 * caller has written it at {@link #getFile()}, through the SMTP server of {@link MailPreference}.
 */
public class SendFileDialog extends TitleAreaDialog {

	/** log */
	private static final Logger log = LoggerFactory.getLogger(SendFileDialog.class);

	/** Connection and read timeout, so that a dead server does not hold the send job forever. */
	private static final String TIMEOUT = "20000"; //$NON-NLS-1$

	/**
	 * The attachment's extension, without the dot.
	 */
	private final String format;

	private Text recipientsText;
	private Text subjectText;
	private Text bodyText;
	private Text fileText;

	// Captured at OK: the send runs later, on a job thread, when the widgets are disposed.
	private InternetAddress[] recipients;
	private String subject;
	private String body;
	private Path file;

	/**
	 * @param parentShell parent shell
	 * @param format the attachment's extension: pdf, tiff, png, jpg, gif or bmp
	 */
	public SendFileDialog(Shell parentShell, String format) {
		super(parentShell);
		this.format = format;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SendFileDialog_SHELL);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(Messages.SendFileDialog_TITLE);
		setMessage(Messages.SendFileDialog_MESSAGE);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(3, false));

		recipientsText = createText(composite, Messages.SendFileDialog_RECIPIENTS, SWT.BORDER);
		subjectText = createText(composite, Messages.SendFileDialog_SUBJECT, SWT.BORDER);
		bodyText = createText(composite, Messages.SendFileDialog_BODY, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData bodyData = (GridData) bodyText.getLayoutData();
		// The body starts six lines high, then grows with the dialog.
		bodyData.heightHint = bodyText.getLineHeight() * 6;
		bodyData.grabExcessVerticalSpace = true;
		bodyData.verticalAlignment = SWT.FILL;

		// The extension follows the name: it is the format the document is built in.
		fileText = createText(composite, Messages.SendFileDialog_FILE, SWT.BORDER);
		((GridData) fileText.getLayoutData()).horizontalSpan = 1;
		fileText.setText(Messages.SendFileDialog_FILE_DEFAULT);
		// This label takes the third column, left free by the file field's span of 1.
		new Label(composite, SWT.NONE).setText("." + format); //$NON-NLS-1$

		return area;
	}

	private static Text createText(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, style);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 400;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Keeps the dialog open with an error message while there is no recipient or one is not a valid address;
	 * otherwise captures the values and makes the attachment's temporary folder.
	 */
	@Override
	protected void okPressed() {
		List<InternetAddress> addresses = new ArrayList<>();
		// Commas and semicolons both separate addresses. Blank entries, such as the one after a
		// trailing comma, are skipped.
		for (String recipient : recipientsText.getText().split("[,;]")) { //$NON-NLS-1$
			if (recipient.isBlank()) {
				continue;
			}
			try {
				// Strict: the whole syntax is checked, "name" alone or "a b@c" are refused.
				addresses.add(new InternetAddress(recipient.trim(), true));
			} catch (AddressException e) {
				setErrorMessage(NLS.bind(Messages.SendFileDialog_RECIPIENT_INVALID, recipient.trim()));
				// Checking stops at the first invalid address, which the message names.
				return;
			}
		}
		if (addresses.isEmpty()) {
			setErrorMessage(Messages.SendFileDialog_RECIPIENT_MISSING);
			return;
		}

		// Characters no file system accepts in a name are replaced; an empty name takes the default one.
		String name = fileText.getText().trim().replaceAll("[\\\\/:*?\"<>|]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		// For example, "a/b:c" gives "a_b_c". A name of spaces only trims to empty.
		if (name.isEmpty()) {
			name = Messages.SendFileDialog_FILE_DEFAULT;
		}
		try {
			// A folder of its own, so the attachment keeps the chosen name.
			file = Files.createTempDirectory("mail").resolve(name + "." + format); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			log.warn("Unable to create the attachment folder", e); //$NON-NLS-1$
			setErrorMessage(NLS.bind(Messages.SendFileDialog_FILE_ERROR, e.getMessage()));
			return;
		}
		recipients = addresses.toArray(new InternetAddress[0]);
		subject = subjectText.getText();
		body = bodyText.getText();
		super.okPressed();
	}

	/**
	 * Path where the attachment must be written: the chosen name and the format's extension, in a new temporary
	 * folder.
	 * 
	 * @return the attachment's path, null while the dialog was not confirmed
	 */
	public Path getFile() {
		return file;
	}

	/**
	 * Sends the attachment to the recipients with the subject and message given at OK, through the SMTP server of
	 * the mail preferences (STARTTLS and authentication when "yes"). The attachment and its folder are deleted
	 * afterwards. Runs on any thread.
	 * 
	 * @return true when the server accepted the message, false otherwise (the cause is logged) or when the dialog
	 *         was not confirmed
	 */
	public boolean sendFile() {
		// file is set only by a confirmed OK, so nothing is sent or deleted before that.
		if (file == null) {
			return false;
		}
		IPreferenceStore store = MailPreference.getPreferenceStore();
		// Only the exact value "yes" turns authentication on; any other value, unset included,
		// means off.
		boolean auth = "yes".equals(store.getString("mail.smtp.auth")); //$NON-NLS-1$ //$NON-NLS-2$
		String starttls = String.valueOf("yes".equals(store.getString("mail.smtp.starttls"))); //$NON-NLS-1$ //$NON-NLS-2$
		Properties properties = new Properties();
		// The host and port are trimmed, so a stray space in a preference does not break the host
		// name or the port number.
		properties.put("mail.smtp.host", store.getString("mail.smtp.host").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("mail.smtp.port", store.getString("mail.smtp.port").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("mail.smtp.auth", String.valueOf(auth)); //$NON-NLS-1$
		// STARTTLS asked means required: the password and the document never go in clear text.
		properties.put("mail.smtp.starttls.enable", starttls); //$NON-NLS-1$
		properties.put("mail.smtp.starttls.required", starttls); //$NON-NLS-1$
		properties.put("mail.smtp.connectiontimeout", TIMEOUT); //$NON-NLS-1$
		properties.put("mail.smtp.timeout", TIMEOUT); //$NON-NLS-1$

		// In OSGi, JavaMail and its activation framework find their providers and content handlers through the
		// context class loader: it must be the one of the JavaMail bundle during the send.
		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(Session.class.getClassLoader());
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			String from = store.getString("mail.smtp.from").trim(); //$NON-NLS-1$
			if (from.isEmpty()) {
				// JavaMail's default: the user at the local host
				message.setFrom();
			} else {
				message.setFrom(new InternetAddress(from));
			}
			message.setRecipients(MimeMessage.RecipientType.TO, recipients);
			// The subject and text are encoded in UTF-8 so that accented text survives.
			message.setSubject(subject, "UTF-8"); //$NON-NLS-1$
			message.setSentDate(new Date());
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8"); //$NON-NLS-1$
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(file.toFile());
			// The multipart holds two parts: the message text first, then the file.
			message.setContent(new MimeMultipart(text, attachment));
			if (auth) {
				// The user and password are read only when authentication is on.
				Transport.send(message, store.getString("mail.smtp.user"), store.getString("mail.smtp.pwd")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				Transport.send(message);
			}
			log.info("File {} sent to {}", file.getFileName(), InternetAddress.toString(recipients)); //$NON-NLS-1$
			return true;
		} catch (Exception e) {
			// Any failure, a refused connection as a bad port number, is the caller's false.
			log.warn("Unable to send the file " + file, e); //$NON-NLS-1$
			return false;
		} finally {
			// The class loader is restored first, so the thread gets its own loader back even when
			// deletion fails.
			thread.setContextClassLoader(contextClassLoader);
			try {
				Files.deleteIfExists(file);
				// The folder was made for this one file, so it is empty once the attachment is
				// gone.
				Files.deleteIfExists(file.getParent());
			} catch (IOException e) {
				log.warn("Unable to delete the attachment " + file, e); //$NON-NLS-1$
			}
		}
	}
}
