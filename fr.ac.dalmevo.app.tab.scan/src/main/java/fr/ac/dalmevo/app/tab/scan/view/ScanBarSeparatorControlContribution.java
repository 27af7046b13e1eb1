/*
 * Toolbar control contribution whose control is an empty composite, used only as a spacer;
 * ScanBarView stretches the item at index 2 of its bar to fill spare width.
 */
package fr.ac.dalmevo.app.tab.scan.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class ScanBarSeparatorControlContribution extends WorkbenchWindowControlContribution {
    public ScanBarSeparatorControlContribution() {

    }

    public ScanBarSeparatorControlContribution(String id) {
        super(id);
    }

    @Override
    protected Control createControl(Composite parent) {
        return new Composite(parent, SWT.NONE);
    }
}
