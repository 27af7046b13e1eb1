/*
 * Shows a dialog that lets the user choose one way to change a scanned JPEG or PNG page: a target
 * size, a percentage, or a new dpi when the file records a resolution. The constructor opens the
 * file with ImageIO and reads the pixel width, height and resolution before any widget exists.
 * createDialogArea then builds radio-button groups from those values, and initData resets every
 * spinner from them whenever the mode or unit changes. okPressed turns the active choice into a
 * "WxH" or "N%" string or a dpi string, which the caller reads through the getters after the
 * dialog closes.
 */
package fr.ac.dalmevo.app.tab.scan.dialog;

import fr.ac.dalmevo.app.tab.scan.Messages;

import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;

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

/** Dialog to adjust resize and change dpi of a scaned page.
 */
public class AdjustResizeDialog extends TitleAreaDialog
{

    private Button sizeButton;
    private Combo unitsCombo;
    /**
     * When initData sets two digits, these spinners hold hundredths of a centimetre or inch;
     * otherwise they hold whole pixels. Each spinner's listener rescales the other to keep the
     * image's aspect ratio.
     */
    Spinner widthSpinner;
    Spinner heightSpinner;

    private Button pourcentageButton;
    private Spinner pourcentageSpinner;

    /**
     * Pixel size of the first image in the file, set by the constructor and checked to be nonzero
     * there.
     */
    int imageWidth;
    int imageHeight;

    /**
     * Resolution in dots per inch read from metadata, or 0 when none could be read; 0 hides the
     * resolution controls and the centimetre and inch units.
     */
    private int imageDpi;
    /**
     * These stay null when imageDpi is 0, so every later use tests resolutionButton or imageDpi
     * first.
     */
    private Button resolutionButton;
    private Spinner dpiSpinner;

    /**
     * Results filled by okPressed: size or percentage mode sets resize to true and puts a value
     * such as "1240x1754" or "50%" in resizeValue; resolution mode sets only dpiValue.
     */
    private boolean resize;
    private String resizeValue;
    private String dpiValue;

    
    /**
     * Reads the image header eagerly so the dialog can be built from known sizes; it throws for
     * names not ending in lowercase .jpg or .png, or when the reported size is zero.
     */
    public AdjustResizeDialog(Shell parentShell, Path pageFile) throws Exception
    {
        super(parentShell);
        resolutionButton = null;
        dpiSpinner = null;
        resize = false;
        
        // Adds SWT.RESIZE to the default style so the user can enlarge the dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
            
        // Read JPEG or PNG Image with ImageIO
        ImageReader imageReader = null;
        String filename = pageFile.getFileName().toString();
        if( filename.endsWith(".jpg") )
            imageReader = ImageIO.getImageReadersByFormatName("jpeg").next();
        else if( filename.endsWith(".png") )
            imageReader = ImageIO.getImageReadersByFormatName("png").next();
        else
            throw new Exception("Unsupported image file <"+filename+">");
        
        // try-with-resources closes the stream, and finally disposes the reader, even on the early
        // returns below; those returns leave imageDpi at 0.
        try( FileImageInputStream input = new FileImageInputStream(pageFile.toFile()) )
        {
            // Metadata is not ignored (last argument false) because the dpi is read from it below;
            // only image index 0 is ever used.
            imageReader.setInput(input, true, false);

            // Get image size
            imageWidth = imageReader.getWidth(0);
            imageHeight = imageReader.getHeight(0);
            imageDpi = 0;
            if( imageWidth == 0 || imageHeight == 0 )
                throw new Exception("Unknow image size");
                    
            // Read resolution from JPEG or PNG metadata
            IIOMetadata metaData = imageReader.getImageMetadata(0);
            
             if( filename.endsWith(".jpg") )
            {
                Element tree = (Element)metaData.getAsTree("javax_imageio_jpeg_image_1.0");
                if( tree==null )
                    return;
                NodeList node = tree.getElementsByTagName("app0JFIF");
                if( node==null || node.getLength()<=0 )
                    return;
                Element jfif = (Element)node.item(0);
                if( jfif == null )
                    return;
                String dpiX = jfif.getAttribute("Xdensity");
                String unites = jfif.getAttribute("resUnits");
                if( dpiX == null )
                    return;
                // JFIF resUnits 1 means dots per inch and 2 means dots per centimetre; for 2, 118
                // dots/cm times 2.54 rounds to 300 dpi. Any other unit leaves imageDpi at 0.
                if( "1".equals(unites) )
                    imageDpi = Integer.parseInt(dpiX);
                else if( "2".equals(unites) )
                    imageDpi = Math.round(Integer.parseInt(dpiX)*2.54f);
            }
            else if( filename.endsWith(".png") )
            {
                Element tree = (Element)metaData.getAsTree("javax_imageio_png_1.0");
                if( tree==null )
                    return;
                NodeList node = tree.getElementsByTagName("pHYs");
                if( node==null || node.getLength()<=0 )
                    return;
                Element pHYs = (Element)node.item(0);
                if( pHYs != null )
                {
                    String dpiX = pHYs.getAttribute("pixelsPerUnitXAxis");
                    String specifier = pHYs.getAttribute("unitSpecifier");
                    // PNG pHYs is used only when unitSpecifier is meter; for example, 11811 pixels
                    // per metre times 0.0254 rounds to 300 dpi.
                    if( "meter".equals(specifier) && dpiX != null )
                    {
                        imageDpi = Math.round(Integer.parseInt(dpiX)*0.0254f);
                    }
                }
            }
        }
        finally
        {
            imageReader.dispose();
        }
    }
    
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Cancel is added before OK, so it comes first in the button bar.
        createButton(parent, IDialogConstants.CANCEL_ID,  IDialogConstants.CANCEL_LABEL, true);
        createButton(parent, IDialogConstants.OK_ID,      IDialogConstants.OK_LABEL,     true);
    }
    
    
    @Override
    protected Control createContents(Composite parent)
    {
        // Default creation
        Control contents = super.createContents(parent);
        
        // Customs
        getShell().setText(Messages.AdjustResizeDialog_SHELL);
        setTitle(Messages.AdjustResizeDialog_TITLE);
        return contents;
    }


    @Override
    protected Control createDialogArea(Composite parent)
    {
        // Default creation
        Composite mainComposite = (Composite)super.createDialogArea(parent);
        // Zero margins and spacing let the form below reach the dialog edges; the cast expects the
        // default dialog area to use a GridLayout.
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
        // Two columns, with labels on the left and inputs on the right; radio buttons, separators
        // and the percentage spinner span both.
        GridLayout formBodyLayout = new GridLayout(2, false);
        formBodyLayout.verticalSpacing = 10;
        formBodyLayout.horizontalSpacing = 10;
        formBody.setLayout(formBodyLayout);
        
        GridData gridData;
        
        
        
        // Size
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        sizeButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_SIZE_MODE, SWT.RADIO);
        sizeButton.setLayoutData(gridData);
        
        toolkit.createLabel(formBody, Messages.AdjustResizeDialog_UNITS_LABEL);
        unitsCombo = new Combo(formBody, SWT.DROP_DOWN | SWT.READ_ONLY);
        unitsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        toolkit.createLabel(formBody, Messages.AdjustResizeDialog_WIDTH_LABEL);
        widthSpinner = new Spinner(formBody, SWT.BORDER);
        widthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        toolkit.createLabel(formBody, Messages.AdjustResizeDialog_HEIGHT_LABEL);
        heightSpinner = new Spinner(formBody, SWT.BORDER);
        heightSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        
        // Horizontal Separator
        GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
        separatorData.horizontalSpan = 2;
        new Label(formBody, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(separatorData);

        // Pourcentage
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        pourcentageButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_POURCENTAGE_MODE, SWT.RADIO);
        pourcentageButton.setLayoutData(gridData);
        
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        pourcentageSpinner = new Spinner(formBody, SWT.BORDER);
        pourcentageSpinner.setLayoutData(gridData);
        
        
        // Resolution mode is built only when the file gave a dpi; otherwise resolutionButton and
        // dpiSpinner stay null.
        if( imageDpi>0 )
        {
            // Horizontal Separator
            new Label(formBody, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(separatorData);
            
            // Resolution
            
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = 2;
            resolutionButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_RESOLUTION_MODE, SWT.RADIO);
            resolutionButton.setLayoutData(gridData);

            toolkit.createLabel(formBody, Messages.AdjustResizeDialog_DPI_LABEL);
            dpiSpinner = new Spinner(formBody, SWT.BORDER);
            dpiSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        new Label(mainComposite, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        
        // Events
        pourcentageButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Any mode change resets all spinners to the image's own values through initData,
                // which then refreshes which controls are enabled.
                initData();
            }
        });
        sizeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                initData();
            }
        });
        unitsCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Changing the unit also goes through initData, which derives width and height
                // again from the pixel size instead of converting the values the user typed.
                initData();
            }
        });
        if( resolutionButton != null )
        {
            resolutionButton.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    initData();
                }
            });
        }
        // Keeps the aspect ratio in whatever unit is shown: for a 2480x3508 image, a width of 1240
        // sets the height to 3508*1240/2480 = 1754, with integer division truncating.
        widthSpinner.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int w = widthSpinner.getSelection();
                heightSpinner.setSelection((imageHeight*w)/imageWidth);
            }
        });
        heightSpinner.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int h = heightSpinner.getSelection();
                widthSpinner.setSelection((imageWidth*h)/imageHeight);
            }
        });

        // Initialize default values
        unitsCombo.add(Messages.AdjustResizeDialog_UNIT_PIXEL);
        // Physical units need a dpi, so they are offered only when it is known; index 0 is pixels,
        // 1 centimetres and 2 inches, the order both conversion methods expect.
        if( imageDpi>0 )
        {
            unitsCombo.add(Messages.AdjustResizeDialog_UNIT_CM);
            unitsCombo.add(Messages.AdjustResizeDialog_UNIT_POUCE);
        }
        unitsCombo.select(0);

        pourcentageButton.setSelection(false);
        if( resolutionButton != null )
            resolutionButton.setSelection(false);
        // Size mode starts selected; initData runs only after the combo has a selection, because
        // it reads the selection index.
        sizeButton.setSelection(true);
        
        initData();

        return mainComposite;
    }
    
    
    /**
     * Returns hundredths of the chosen unit to match the two-digit spinners: 2480 px at 300 dpi
     * gives 248000/300 = 826 (8.26 in), or 629920/300 = 2099 (20.99 cm). Indexes 1 and 2 exist
     * only when imageDpi>0, so the divisor is never zero.
     */
    private int convertSizeInUnit(int valuePixel, int unitIndex)
    {
        if(unitIndex==0)
            return valuePixel;
        else if(unitIndex==2)
            return (valuePixel*100)/imageDpi; // Pouces
        else
            return (valuePixel*254)/imageDpi; // CM
    }


    /**
     * Inverse of convertSizeInUnit on hundredths, truncating: 20.99 cm at 300 dpi gives
     * 2099*300/254 = 2479 pixels, one short of the 2480 it came from.
     */
    private int convertSizeInPixel(int valueUnit, int unitIndex)
    {
        if(unitIndex==0)
            return valueUnit;
        else if(unitIndex==2)
            return (valueUnit*imageDpi)/100; // Pouces
        else
            return (valueUnit*imageDpi)/254; // CM
    }

    
    /**
     * Sets every control back to the defaults taken from the image values and the current unit,
     * discarding any edits, then calls refreshSelection.
     */
    void initData()
    {
        int unitIndex = unitsCombo.getSelectionIndex();
        if( unitIndex == 0 )
        {
            widthSpinner.setDigits(0);
            heightSpinner.setDigits(0);
        }
        else
        {
            widthSpinner.setDigits(2);
            heightSpinner.setDigits(2);
        }

        
        // Spinners
        widthSpinner.setMinimum(1);
        // The maximum is Integer.MAX_VALUE so no size is clipped by the spinner range.
        widthSpinner.setMaximum(Integer.MAX_VALUE);
        widthSpinner.setIncrement(1);
        widthSpinner.setPageIncrement(10);
        widthSpinner.setSelection(convertSizeInUnit(imageWidth, unitIndex));

        heightSpinner.setMinimum(1);
        heightSpinner.setMaximum(Integer.MAX_VALUE);
        heightSpinner.setIncrement(1);
        heightSpinner.setPageIncrement(10);
        heightSpinner.setSelection(convertSizeInUnit(imageHeight, unitIndex));

        pourcentageSpinner.setMinimum(1);
        pourcentageSpinner.setMaximum(1000);
        // 100 percent means the size is unchanged; the spinner allows 1 to 1000.
        pourcentageSpinner.setSelection(100);
        pourcentageSpinner.setIncrement(1);
        pourcentageSpinner.setPageIncrement(10);

        // dpiSpinner exists only when imageDpi>0, the same test that built it.
        if( imageDpi>0 )
        {
            dpiSpinner.setMinimum(1);
            dpiSpinner.setMaximum(4800);
            dpiSpinner.setSelection(imageDpi);
            dpiSpinner.setIncrement(1);
            dpiSpinner.setPageIncrement(10);
        }
        
        refreshSelection();
    }
    
    
    /**
     * Enables only the inputs under the selected radio button; radio buttons sharing a parent keep
     * a single selection between them.
     */
    private void refreshSelection()
    {
        boolean sensitive = sizeButton.getSelection();
        unitsCombo.setEnabled(sensitive);
        widthSpinner.setEnabled(sensitive);
        heightSpinner.setEnabled(sensitive);
        
        sensitive = pourcentageButton.getSelection();
        pourcentageSpinner.setEnabled(sensitive);

        if( resolutionButton != null)
        {
            sensitive = resolutionButton.getSelection();
            dpiSpinner.setEnabled(sensitive);
        }
    }
    
    
    @Override
    protected void okPressed()
    {
        // Compute user choice
        if( sizeButton.getSelection() )
        {
            resize = true;
            int unitIndex = unitsCombo.getSelectionIndex();
            int w = convertSizeInPixel(widthSpinner.getSelection(), unitIndex);
            int h = convertSizeInPixel(heightSpinner.getSelection(), unitIndex);
            // Width and height are converted back to pixels, so resizeValue is always in pixels,
            // such as 1240x1754.
            resizeValue = Integer.toString(w)+"x"+Integer.toString(h);
        }
        else if( pourcentageButton.getSelection() )
        {
            resize = true;
            resizeValue = Integer.toString(pourcentageSpinner.getSelection())+"%";
        }
        else if( resolutionButton!=null && resolutionButton.getSelection() )
        {
            // Resolution mode does not resize; callers use isResize to choose between resizeValue
            // and dpiValue.
            resize = false;
            dpiValue = Integer.toString(dpiSpinner.getSelection());
        }

        // Default action
        super.okPressed();
    }


    /**
     * Meaningful after OK; false when resolution mode was chosen or the dialog was cancelled.
     */
    public boolean isResize()
    {
        return resize;
    }


    /**
     * Null unless size or percentage mode was confirmed.
     */
    public String getResizeValue()
    {
        return resizeValue;
    }


    /**
     * Null unless resolution mode was confirmed.
     */
    public String getDpiValue()
    {
        return dpiValue;
    }

    
}
