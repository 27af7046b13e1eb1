package fr.ac.dalmevo.app.tab.scan.dialog;

import fr.ac.dalmevo.app.tab.scan.Messages;

import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Dialog to crop a scaned page, automatically, to a size from the top left corner or to a
 * percentage of the page.
 */
public class AdjustCropDialog extends TitleAreaDialog
{

	/**
	 * The three radio buttons share the form body, so selecting one clears the others.
	 */
	private Button autoButton;

	private Button sizeButton;
	private Combo unitsCombo;
	private Spinner widthSpinner;
	private Spinner heightSpinner;

	private Button pourcentageButton;
	private Spinner widthPourcentageSpinner;
	private Spinner heightPourcentageSpinner;

	private int imageWidth;
	private int imageHeight;
	/**
	 * Stays 0 when the metadata has no pixel size. The cm and inch conversions divide by it, so
	 * those units are added to the combo only when it is above 0.
	 */
	private int imageDpi;

	/**
	 * Both are set only in okPressed, so after Cancel autocrop is false and cropValue is null.
	 */
	private boolean autocrop;
	private String cropValue;


	/**
	 * Reads the page's pixel size and resolution now, so the dialog area can decide which units
	 * to offer. A page no image reader knows, or of empty size, throws.
	 */
	public AdjustCropDialog(Shell parentShell, Path pageFile) throws Exception
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		try( ImageInputStream input = ImageIO.createImageInputStream(pageFile.toFile()) )
		{
			Iterator<ImageReader> imageReaders = ImageIO.getImageReaders(input);
			if( !imageReaders.hasNext() )
				throw new Exception("Unsupported image file <"+pageFile+">");
			// The first reader ImageIO offers is used, whatever its format, so any image it can
			// read is accepted here.
			ImageReader imageReader = imageReaders.next();
			try
			{
				// Only image 0 is read
				imageReader.setInput(input, true, false);
				imageWidth = imageReader.getWidth(0);
				imageHeight = imageReader.getHeight(0);
				// Width and height are divisors in the unit conversions
				if( imageWidth == 0 || imageHeight == 0 )
					throw new Exception("Unknow image size");

				// The standard metadata gives the pixel size in mm for JPEG (JFIF) and PNG (pHYs)
				// alike, e.g. 25.4 / 0.0847 = 300 dpi. Without it the DPI stays 0 ("unknown"),
				// which hides the cm and inch units.
				Element tree = (Element)imageReader.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
				NodeList node = tree.getElementsByTagName("HorizontalPixelSize"); //$NON-NLS-1$
				if( node.getLength()>0 )
					imageDpi = Math.round(25.4f/Float.parseFloat(((Element)node.item(0)).getAttribute("value"))); //$NON-NLS-1$
			}
			finally
			{
				imageReader.dispose();
			}
		}
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Both buttons ask to be the default. The later call wins, so Enter triggers OK.
		createButton(parent, IDialogConstants.CANCEL_ID,  IDialogConstants.CANCEL_LABEL, true);
		createButton(parent, IDialogConstants.OK_ID,      IDialogConstants.OK_LABEL,     true);
	}


	@Override
	protected Control createContents(Composite parent)
	{
		// Default creation
		Control contents = super.createContents(parent);

		// Customs
		getShell().setText(Messages.AdjustCropDialog_SHELL);
		// Runs after super.createContents, because the title area exists only once the default
		// contents are built.
		setTitle(Messages.AdjustCropDialog_TITLE);
		return contents;
	}


	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Default creation
		Composite mainComposite = (Composite)super.createDialogArea(parent);
		GridLayout mainCompositeLayout = (GridLayout)mainComposite.getLayout();
		mainCompositeLayout.marginHeight = 0;
		mainCompositeLayout.marginWidth = 0;
		mainCompositeLayout.verticalSpacing = 0;
		mainCompositeLayout.horizontalSpacing = 0;
		mainComposite.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );

		// Custom
		final FormToolkit toolkit = new FormToolkit( mainComposite.getDisplay() );
		Form form = toolkit.createForm( mainComposite );
		// The toolkit's colours go with the dialog's form
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		form.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true) );
		toolkit.decorateFormHeading( form );
		Composite formBody = form.getBody();
		GridLayout formBodyLayout = new GridLayout(2, false);
		formBodyLayout.verticalSpacing = 10;
		formBodyLayout.horizontalSpacing = 10;
		formBody.setLayout(formBodyLayout);

		GridData gridData;
		// Shared by both separators below, so each spans the two grid columns.
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.horizontalSpan = 2;


		// Auto

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Each radio spans both columns, so the label and control pairs after it start on a fresh
		// row.
		gridData.horizontalSpan = 2;
		autoButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_AUTO_MODE, SWT.RADIO);
		autoButton.setLayoutData(gridData);

		// Horizontal Separator
		new Label(formBody, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(separatorData);

		// Size

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		sizeButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_SIZE_MODE, SWT.RADIO);
		sizeButton.setLayoutData(gridData);

		toolkit.createLabel(formBody, Messages.AdjustCropDialog_UNITS_LABEL);
		unitsCombo = new Combo(formBody, SWT.DROP_DOWN | SWT.READ_ONLY);
		unitsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		toolkit.createLabel(formBody, Messages.AdjustCropDialog_WIDTH_LABEL);
		widthSpinner = new Spinner(formBody, SWT.BORDER);
		widthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		toolkit.createLabel(formBody, Messages.AdjustCropDialog_HEIGHT_LABEL);
		heightSpinner = new Spinner(formBody, SWT.BORDER);
		heightSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The page's resolution, which converts cm and inches to pixels, is shown when known
		if( imageDpi>0 )
		{
			toolkit.createLabel(formBody, Messages.AdjustCropDialog_DPI_LABEL);
			toolkit.createLabel(formBody, Integer.toString(imageDpi));
		}

		// Horizontal Separator
		new Label(formBody, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(separatorData);

		// Pourcentage

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		pourcentageButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_POURCENTAGE_MODE, SWT.RADIO);
		pourcentageButton.setLayoutData(gridData);

		toolkit.createLabel(formBody, Messages.AdjustCropDialog_WIDTH_LABEL);
		widthPourcentageSpinner = new Spinner(formBody, SWT.BORDER);
		widthPourcentageSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		toolkit.createLabel(formBody, Messages.AdjustCropDialog_HEIGHT_LABEL);
		heightPourcentageSpinner = new Spinner(formBody, SWT.BORDER);
		heightPourcentageSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(mainComposite, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


		// Events: a mode or unit change resets the values
		SelectionAdapter initListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				initData();
			}
		};
		autoButton.addSelectionListener(initListener);
		sizeButton.addSelectionListener(initListener);
		pourcentageButton.addSelectionListener(initListener);
		unitsCombo.addSelectionListener(initListener);

		// Initialize default values
		unitsCombo.add(Messages.AdjustCropDialog_UNIT_PIXEL);
		if( imageDpi>0 )
		{
			unitsCombo.add(Messages.AdjustCropDialog_UNIT_CM);
			unitsCombo.add(Messages.AdjustCropDialog_UNIT_POUCE);
		}
		// initData reads the selection index, so an item must be selected before it runs. Item 0
		// exists in every case.
		unitsCombo.select(0);
		// Auto is the default mode, so every value control starts disabled.
		autoButton.setSelection(true);

		initData();

		return mainComposite;
	}


	/**
	 * Returns hundredths of the unit, to match the two decimal digits the spinners show for cm and
	 * inches. The 254 factor is 2.54 × 100.
	 */
	private int convertSizeInUnit(int valuePixel, int unitIndex)
	{
		// Index 2 is inches. Any other non-zero index, including 1, is cm. For example, 2480 px at
		// 300 dpi gives 2099 (20.99 cm) or 826 (8.26 in).
		if(unitIndex==0)
			return valuePixel;
		else if(unitIndex==2)
			return (valuePixel*100)/imageDpi; // Pouces
		else
			return (valuePixel*254)/imageDpi; // CM
	}


	/**
	 * The inverse of convertSizeInUnit, with a truncating division, so the result never exceeds
	 * the page.
	 */
	private int convertSizeInPixel(int valueUnit, int unitIndex)
	{
		// For example, 2099 (20.99 cm) at 300 dpi gives 2479 px, one less than the 2480 px it came
		// from.
		if(unitIndex==0)
			return valueUnit;
		else if(unitIndex==2)
			return (valueUnit*imageDpi)/100; // Pouces
		else
			return (valueUnit*imageDpi)/254; // CM
	}


	/**
	 * Resets every spinner to the whole page, the largest crop, each time the mode or unit
	 * changes, then enables only the controls of the selected radio mode.
	 */
	private void initData()
	{
		int unitIndex = unitsCombo.getSelectionIndex();
		// Pixels are whole numbers. Cm and inches are stored in hundredths and shown with two
		// decimals.
		int digits = unitIndex==0 ? 0 : 2;
		int width = convertSizeInUnit(imageWidth, unitIndex);
		int height = convertSizeInUnit(imageHeight, unitIndex);
		// setValues(selection, minimum, maximum, digits, increment, pageIncrement): a crop larger
		// than the page cannot be entered
		widthSpinner.setValues(width, 1, width, digits, 1, 10);
		heightSpinner.setValues(height, 1, height, digits, 1, 10);
		// Percentages do not depend on the unit, so they always reset to 100 %, the whole page.
		widthPourcentageSpinner.setValues(100, 1, 100, 0, 1, 10);
		heightPourcentageSpinner.setValues(100, 1, 100, 0, 1, 10);

		boolean sensitive = sizeButton.getSelection();
		unitsCombo.setEnabled(sensitive);
		widthSpinner.setEnabled(sensitive);
		heightSpinner.setEnabled(sensitive);

		sensitive = pourcentageButton.getSelection();
		widthPourcentageSpinner.setEnabled(sensitive);
		heightPourcentageSpinner.setEnabled(sensitive);
	}


	/**
	 * Records the selected mode before the dialog closes and its widgets are disposed. Size mode
	 * gives a pixel "WxH+0+0" geometry from the top left corner, percentage mode gives "W%xH%".
	 */
	@Override
	protected void okPressed()
	{
		// Compute user choice
		autocrop = autoButton.getSelection();
		if( sizeButton.getSelection() )
		{
			// The index matches the spinner contents, because every unit change runs initData and
			// reconverts them.
			int unitIndex = unitsCombo.getSelectionIndex();
			// At least one pixel: ImageMagick reads a 0 as the whole page
			int w = Math.max(1, convertSizeInPixel(widthSpinner.getSelection(), unitIndex));
			int h = Math.max(1, convertSizeInPixel(heightSpinner.getSelection(), unitIndex));
			// For example, a 2480 by 3508 px crop gives "2480x3508+0+0". The +0+0 offset anchors
			// it to the top left corner.
			cropValue = Integer.toString(w)+"x"+Integer.toString(h)+"+0+0"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if( pourcentageButton.getSelection() )
		{
			// For example, 50 and 75 give "50%x75%".
			cropValue = Integer.toString(widthPourcentageSpinner.getSelection())+"%x"+Integer.toString(heightPourcentageSpinner.getSelection())+"%"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Default action
		super.okPressed();
	}


	/**
	 * True when the automatic crop was chosen; getCropValue is then null.
	 */
	public boolean isAutocrop()
	{
		return autocrop;
	}


	/**
	 * The ImageMagick crop geometry chosen, null for the automatic crop.
	 */
	public String getCropValue()
	{
		return cropValue;
	}

}
