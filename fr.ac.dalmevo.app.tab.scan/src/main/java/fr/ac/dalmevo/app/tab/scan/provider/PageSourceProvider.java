/*
 * Publishes three workbench source variables about the scan page: whether a selection exists,
 * whether a member exists, and a list of files for rollback. Callers change them through the
 * setters, each of which fires a source change under the matching variable name so that
 * expressions bound to it can be re-evaluated; getCurrentState reports all three at once.
 */
package fr.ac.dalmevo.app.tab.scan.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

public class PageSourceProvider extends AbstractSourceProvider {

	/**
	 * Nothing is held that needs releasing.
	 */
	@Override
	public void dispose() {
	}

	public static final String SELECTION = "fr.ac.dalmevo.app.tab.scan.variable.page.selection";
	public static final String MEMBER = "fr.ac.dalmevo.app.tab.scan.variable.page.member";
	public static final String ROLLBACK = "fr.ac.dalmevo.app.tab.scan.variable.page.rollback";

	/**
	 * Selection and member are kept as the strings "empty" or "data" so that expressions can
	 * compare them; both start as "empty".
	 */
	private String pageSelection = "empty";
	private String pageMember = "empty";
	private List<IFile> pageRollbackList = new ArrayList<IFile>();

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { SELECTION, MEMBER, ROLLBACK };
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Map getCurrentState() {
		Map currentState = new HashMap<Object, Object>();
		currentState.put(SELECTION, this.pageSelection);
		currentState.put(MEMBER, this.pageMember);
		currentState.put(ROLLBACK, this.pageRollbackList);
		return currentState;
	}

	public void setSelection(boolean empty) {
		String selection = empty ? "empty" : "data";
		// Setting the same value again returns without firing, so listeners see only real
		// transitions; two calls with false in a row fire once.
		if (selection.equals(this.pageSelection)) {
			return;
		}
		this.pageSelection = selection;
		fireSourceChanged(ISources.WORKBENCH, SELECTION, this.pageSelection);
	}

	public void setMember(boolean empty) {
		String member = empty ? "empty" : "data";
		if (member.equals(this.pageMember)) {
			return;
		}
		this.pageMember = member;
		fireSourceChanged(ISources.WORKBENCH, MEMBER, this.pageMember);
	}

	public List<IFile> getRollback() {
		return this.pageRollbackList;
	}

	/**
	 * Unlike the flag setters this always fires, and it keeps the caller's list object itself, so
	 * later changes the caller makes to it show through getRollback and getCurrentState without a
	 * new event.
	 */
	public void setRollback(List<IFile> rollbackList) {
		this.pageRollbackList = rollbackList;
		fireSourceChanged(ISources.WORKBENCH, ROLLBACK, this.pageRollbackList);
	}
}
