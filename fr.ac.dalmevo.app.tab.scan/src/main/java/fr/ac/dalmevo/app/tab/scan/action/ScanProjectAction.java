/*
 * Manages the pages of a scan project as pairs of workspace files that share one file name: one in
 * the page folder and one in the thumbnail folder. Their order is held only as an Integer session
 * property on each thumbnail. Adding, deleting and moving pages shift the other thumbnails'
 * positions to open or close a gap, and the move methods touch the moved thumbnail so resource
 * listeners are told. Image adjustments run an ImageMagick helper into a temporary file, write the
 * result back with history kept, rebuild the thumbnail the same way, and append both files to a
 * caller's list. registerRollback hands that list to a source provider. rollback then restores
 * each file from its newest history state, while clearRollback discards that history instead.
 */
package fr.ac.dalmevo.app.tab.scan.action;

import fr.ac.generic.tools.image.action.ImageMagickUtils;
import fr.ac.dalmevo.app.model.project.ScanProjectFactory;
import fr.ac.dalmevo.app.tab.scan.provider.PageSourceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.ui.services.ISourceProviderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class ScanProjectAction {

    private static final Logger log = LoggerFactory.getLogger(ScanProjectAction.class);

    /**
     * Key of the session property that holds a thumbnail's 1-based page position. Its local name
     * is the current locale string from Platform.getNL(). Session properties are kept in memory by
     * the workspace and not saved, so positions last only for the running session.
     */
    public static final QualifiedName POSITION = new QualifiedName("position", Platform.getNL());


    /**
     * Finds the page that pairs with a thumbnail by looking up the same file name in the page
     * folder. Returns the page's file-system path, or null when no such page exists or its
     * location URI cannot be turned into a Path (a null location makes Paths.get throw, and the
     * catch turns that into null).
     */
    public static Path getPageFile(IFile thumbnailFile) {
        final String name = thumbnailFile.getName();
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return null;
        }
        try {
            return Paths.get(pageFile.getLocationURI());
        } catch (Exception ex) {
            log.warn("Unable to get file location", ex);
            return null;
        }
    }

    /**
     * Forget the history of the files registered for rollback
     *
     * @param sourceProviderService
     */
    public static void clearRollback(final ISourceProviderService sourceProviderService) {
        // With no service or no provider there is nothing to clear, so the method does nothing.
        if (sourceProviderService==null) {
            return;
        }
        // The provider is looked up by this variable id. registerRollback and rollback use the
        // same id, so all three methods share one stored list.
        final PageSourceProvider pageSourceProvider = (PageSourceProvider) sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.page.rollback");
        if (pageSourceProvider==null) {
            return;
        }
        final List<IFile> rollbackList = pageSourceProvider.getRollback();
        if (rollbackList==null || rollbackList.isEmpty()) {
            return;
        }
        // Clearing local history removes the states rollback would restore from, so after this the
        // recorded adjustments can no longer be undone. A failure on one file is logged and the
        // remaining files are still cleared.
        for (final IFile iFile : rollbackList) {
            try {
                iFile.clearHistory(null);
            } catch (CoreException ex) {
                log.warn("Unable to clear history", ex);
            }
        }
        // A new empty list replaces the stored one instead of clearing it in place, so the list
        // object passed to registerRollback is not modified here.
        pageSourceProvider.setRollback(new ArrayList<IFile>());
    }

    /**
     * Register the files which can be restored by a rollback
     *
     * @param sourceProviderService
     * @param rollbackList
     */
    public static void registerRollback(final ISourceProviderService sourceProviderService, final List<IFile> rollbackList) {
        // A null list is ignored rather than stored, so a previous registration survives such a
        // call.
        if (sourceProviderService==null || rollbackList==null) {
            return;
        }
        final PageSourceProvider pageSourceProvider = (PageSourceProvider) sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.page.rollback");
        if (pageSourceProvider==null) {
            return;
        }
        // Replaces the stored list instead of extending it. A second registration forgets the
        // files of the first without clearing their history.
        pageSourceProvider.setRollback(rollbackList);
    }

    /**
     * Restore the registered files from their latest history state
     *
     * @param sourceProviderService
     */
    public static void rollback(final ISourceProviderService sourceProviderService) {
        // Like clearRollback, it silently does nothing without a service, a provider or a
        // non-empty list.
        if (sourceProviderService==null) {
            return;
        }
        final PageSourceProvider pageSourceProvider = (PageSourceProvider) sourceProviderService.getSourceProvider("fr.ac.dalmevo.app.tab.scan.variable.page.rollback");
        if (pageSourceProvider==null) {
            return;
        }
        final List<IFile> rollbackList = pageSourceProvider.getRollback();
        if (rollbackList==null || rollbackList.isEmpty()) {
            return;
        }
        for (final IFile iFile : rollbackList) {
            try {
                // IFile.getHistory returns states with the most recent first, so history[0] is the
                // content just before the last write that kept history. A file with no history is
                // left as it is.
                final IFileState[] history = iFile.getHistory(null);
                if (history!=null && history.length>0) {
                    final IFileState previousFile = history[0];
                    // A state whose stored content no longer exists is skipped, which leaves that
                    // file unchanged and its history in place.
                    if (!previousFile.exists()) {
                        continue;
                    }
                    // The restore uses IResource.NONE, so writing the old content back does not
                    // itself add a history state.
                    iFile.setContents(previousFile, IResource.NONE, null);
                    iFile.refreshLocal(IResource.DEPTH_INFINITE, null);
                    // Clearing after the restore makes rollback a single step. Two resamples
                    // followed by rollback leave the page as it was after the first resample. A
                    // file listed twice is restored on its first entry and finds no history on its
                    // second.
                    iFile.clearHistory(null);
                }
            } catch (CoreException ex) {
                log.warn("Unable to restore history", ex);
            }
        }
        // A new empty list is stored so a repeated rollback has nothing left to process.
        pageSourceProvider.setRollback(new ArrayList<IFile>());
    }

    /**
     * Create thumbnail and link page protect from move
     *
     * @param pageFile
     * @param position
     */
    private static void createPage(final Path pageFile, final int position) {
        // Writes the thumbnail into the thumbnail folder's file-system location under the page's
        // own file name, then creates linked resources for both. The page resource points at the
        // given path wherever it lies. Example: for /scans/p7.png at position 4, the thumbnail is
        // written as p7.png in the thumbnail folder's directory and linked there with position 4,
        // and page p7.png in the page folder links to /scans/p7.png.
        final String name = pageFile.getFileName().toString();
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
        final Path thumbnailFile = Paths.get(thumbnailFolder.getLocationURI()).resolve(name);
        // When ImageMagick does not produce a thumbnail, a full-size copy of the page stands in
        // for it. Only if that copy also fails is the page abandoned, before any link has been
        // created.
        boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(pageFile, 60, thumbnailFile);
        if (!thumbnailCreated) {
            try {
                Files.copy(pageFile, thumbnailFile, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                log.warn("Unable to create thumbnail at position " + position, ex);
                return;
            }
        }
        IFile thumbnail = null;
        try {
            // A failed thumbnail link is only logged. The page link below is still attempted.
            thumbnail = thumbnailFolder.getFile(name);
            thumbnail.createLink(new org.eclipse.core.runtime.Path(thumbnailFile.toAbsolutePath().toString()), IResource.NONE, null);
        } catch (CoreException ex) {
            log.warn("Unable to add thumbnail at position " + position, ex);
            // continue
        }
        // The position is set only when a thumbnail resource exists after the link attempt, since
        // setting a session property needs an existing resource.
        if (thumbnail!=null && thumbnail.exists()) {
            try {
                thumbnail.setSessionProperty(POSITION, position);
            } catch (CoreException ex) {
                log.warn("Unable to set position " + position, ex);
                // continue
            }
        }
        // The page link is created last and uses the absolute form of the given path, so a
        // relative pageFile is resolved against the working directory.
        final IFile page = pageFolder.getFile(name);
        try {
            page.createLink(new org.eclipse.core.runtime.Path(pageFile.toAbsolutePath().toString()), IResource.NONE, null);
        } catch (CoreException ex) {
            log.warn("Unable to add page at position " + position, ex);
        }
    }

    /**
     * Add the page file, create its thumbnail and link both in the right folders
     *
     * @param pageFile
     */
    public static void addPage(final Path pageFile) {
        // add new files at the end
        try {
            // The new page goes after the existing ones. The count of files in the page folder is
            // taken before this page is linked, so with 3 pages the new one gets position 4.
            createPage(pageFile, ScanProjectFactory.getPageFolder().members(IResource.FILE).length + 1);
        } catch (CoreException ex1) {
            log.warn("Unable to add page", ex1);
        }
    }

    /**
     * Add the page file at the position, create its thumbnail and link both in the right folders
     *
     * @param pageFile
     * @param position
     */
    public static void addPage(final Path pageFile, final Integer position) {
        // Opens a slot at the requested position by moving every thumbnail at that position or
        // later down one place, then creates the page there. Inserting at 2 among positions 1, 2,
        // 3 turns them into 1, 3, 4, and the new page takes 2.
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();
        IResource[] elements = null;
        try {
            // If the thumbnail folder cannot be listed, no position is shifted, but the page is
            // still created at the requested position.
            elements = thumbnailFolder.members(IResource.FILE);
        } catch (CoreException ex) {
            log.warn("Unable to get thumbnails", ex);
            // continue
        }
        if (elements!=null) {
            for (final IResource element : elements) {
                Integer elementPosition = null;
                try {
                    // Thumbnails without a position, or whose position cannot be read, are neither
                    // compared nor shifted.
                    elementPosition = (Integer) element.getSessionProperty(POSITION);
                } catch (final CoreException ex) {
                    log.warn("Unable to get thumbnail position " + element.getName(), ex);
                    // continue
                }
                // compareTo is called on position, so position has to be non-null whenever at
                // least one thumbnail carries a position.
                if (elementPosition!=null && position.compareTo(elementPosition)<=0) {
                    try {
                        element.setSessionProperty(POSITION, elementPosition.intValue() + 1);
                    } catch (final CoreException ex) {
                        log.warn("Unable to update thumbnail position " + element.getName(), ex);
                        // continue
                    }
                }
            }
        }
        createPage(pageFile, position);
    }


    /**
     * Delete page and thumbnail and adjust order
     *
     * @param thumbnailFile
     */
    public static void deletePage(final IFile thumbnailFile) {
        // get name
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();
        // Only the thumbnail carries a position, so the gap is closed only when the thumbnail
        // still exists. A missing thumbnail still lets the page be removed by its name.
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();

        // delete thumbnail
        if (thumbnailFile.exists()) {
            // get position
            Integer position = null;
            try {
                // The position must be read before the delete below, because deleting the resource
                // also drops its session properties.
                position = (Integer) thumbnailFile.getSessionProperty(POSITION);
            } catch (final CoreException ex) {
                log.warn("Unable to get thumbnail position " + name, ex);
                // continue
            }
            // delete thumbnail
            try {
                // With force set, the delete proceeds even when the resource is out of sync with
                // the file system. A failure is logged and renumbering still runs.
                thumbnailFile.delete(true, null);
            } catch (final CoreException ex) {
                log.warn("Unable to delete thumbnail " + name, ex);
                // continue
            }
            // adjust other positions
            IResource[] elements = null;
            try {
                // The folder is listed after the delete, so the removed thumbnail is no longer
                // among the elements being renumbered.
                elements = thumbnailFolder.members(IResource.FILE);
            } catch (final CoreException ex) {
                log.warn("Unable to get thumbnails", ex);
                // continue
            }
            if (position!=null && elements!=null) {
                for (final IResource element : elements) {
                    Integer elementPosition = null;
                    try {
                        elementPosition = (Integer) element.getSessionProperty(POSITION);
                    } catch (final CoreException ex) {
                        log.warn("Unable to get thumbnail position " + element.getName(), ex);
                        // continue
                    }
                    // Only positions strictly greater than the deleted one move down. Deleting 3
                    // from 1 to 5 keeps 1 and 2 and renumbers 4 and 5 to 3 and 4.
                    if (elementPosition!=null && position.compareTo(elementPosition)<0) {
                        try {
                            element.setSessionProperty(POSITION, elementPosition.intValue() - 1);
                        } catch (final CoreException ex) {
                            log.warn("Unable to update thumbnail position " + element.getName(), ex);
                            // continue
                        }
                    }
                }
            }
        }

        // delete page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        // The page is deleted even if the thumbnail's position could not be read or the thumbnail
        // delete failed.
        if (pageFile != null && pageFile.exists()) {
            try {
                pageFile.delete(true, null);
            } catch (final CoreException ex) {
                log.warn("Unable to delete page " + name, ex);
            }
        }
    }

    /**
     * Move up page
     *
     * @param thumbnailFile
     */
    public static void moveUpPage(final IFile thumbnailFile) {
        // get name
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();

        // A missing thumbnail, or a failed read of its position, ends the move with nothing
        // changed.
        if (!thumbnailFile.exists()) {
            return;
        }

        // get position
        Integer position = null;
        try {
            position = (Integer) thumbnailFile.getSessionProperty(POSITION);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnail position " + name, ex);
            return;
        }

        // Position 1 is already first, and a thumbnail without a position cannot be placed, so
        // both cases stop here.
        if (position==null || position.intValue()<=1) {
            return;
        }

        // adjust other positions
        IResource[] elements = null;
        try {
            // If listing fails, no neighbour is shifted, yet the thumbnail itself still moves up
            // one place.
            elements = thumbnailFolder.members(IResource.FILE);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnails", ex);
            // continue
        }
        if (elements!=null) {
            for (final IResource element : elements) {
                Integer elementPosition = null;
                try {
                    elementPosition = (Integer) element.getSessionProperty(POSITION);
                } catch (final CoreException ex) {
                    log.warn("Unable to get thumbnail position " + element.getName(), ex);
                    // continue
                }
                // Swaps with the neighbour just above. For a thumbnail at 4, the one at 3 becomes
                // 4 and this one becomes 3. Every thumbnail holding position minus one is shifted,
                // so duplicates all move together.
                if (elementPosition!=null && elementPosition.intValue()+1==position.intValue()) {
                    try {
                        element.setSessionProperty(POSITION, elementPosition.intValue() + 1);
                    } catch (final CoreException ex) {
                        log.warn("Unable to update thumbnail position " + element.getName(), ex);
                        // continue
                    }
                }
            }
        }
        try {
            // Set after the loop, so the loop never sees this thumbnail's new value.
            thumbnailFile.setSessionProperty(POSITION, position.intValue() - 1);
        } catch (final CoreException ex) {
            log.warn("Unable to update thumbnail position " + name, ex);
            // continue
        }
        try {
            // Touching the thumbnail marks it as changed so resource listeners are notified. A
            // failure is only logged and the new positions stay.
            thumbnailFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Move down page
     *
     * @param thumbnailFile
     */
    public static void moveDownPage(final IFile thumbnailFile) {
        // get name
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();

        if (!thumbnailFile.exists()) {
            return;
        }

        // get position
        Integer position = null;
        try {
            position = (Integer) thumbnailFile.getSessionProperty(POSITION);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnail position " + name, ex);
            return;
        }

        // Unlike moveUpPage, a listing failure stops the move, because the thumbnail count bounds
        // the last position.
        IResource[] elements = null;
        try {
            elements = thumbnailFolder.members(IResource.FILE);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnails", ex);
            return;
        }
        // The last position is taken to be the number of thumbnail files. With 5 thumbnails, one
        // at 5 or beyond stays where it is. A null position also stops the move.
        if (elements==null || position==null || position.intValue()>=elements.length) {
            return;
        }

        // adjust other positions
        for (final IResource element : elements) {
            Integer elementPosition = null;
            try {
                elementPosition = (Integer) element.getSessionProperty(POSITION);
            } catch (final CoreException ex) {
                log.warn("Unable to get thumbnail position " + element.getName(), ex);
                // continue
            }
            // Swaps with the neighbour below. For a thumbnail at 2, the one at 3 becomes 2 and
            // this one becomes 3.
            if (elementPosition!=null && elementPosition.intValue()-1==position.intValue()) {
                try {
                    element.setSessionProperty(POSITION, elementPosition.intValue() - 1);
                } catch (final CoreException ex) {
                    log.warn("Unable to update thumbnail position " + element.getName(), ex);
                    // continue
                }
            }
        }
        try {
            thumbnailFile.setSessionProperty(POSITION, position.intValue() + 1);
        } catch (final CoreException ex) {
            log.warn("Unable to update thumbnail position " + name, ex);
            // continue
        }
        try {
            // Notifies listeners as in moveUpPage. A failure is only logged.
            thumbnailFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Move page at the position
     *
     * @param file
     * @param position
     */
    public static void movePage(final IFile file, final Integer position) {
        // get name
        final String name = file.getName();
        // get folder
        final IFolder thumbnailFolder = ScanProjectFactory.getThumbnailFolder();

        // Nothing happens for a file that no longer exists or whose position cannot be read.
        if (!file.exists()) {
            return;
        }

        // get position
        Integer filePosition = null;
        try {
            filePosition = (Integer) file.getSessionProperty(POSITION);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnail position " + name, ex);
            return;
        }

        // Without a stored position the range of thumbnails to shift cannot be computed.
        if (filePosition==null) {
            return;
        }

        // position must be non-null: equals returns false for null, and position is unboxed just
        // below.
        if (filePosition.equals(position)) {
            return; // no change
        }

        // adjust other positions
        IResource[] elements = null;
        try {
            elements = thumbnailFolder.members(IResource.FILE);
        } catch (final CoreException ex) {
            log.warn("Unable to get thumbnails", ex);
            return;
        }
        if (elements!=null) {
            // Every thumbnail in the closed range between the old and new positions shifts one
            // step toward the old position. Moving from 5 to 2 gives min 2, max 5 and offset +1,
            // so 2, 3, 4 become 3, 4, 5. Moving from 2 to 5 gives offset -1, so 3, 4, 5 become 2,
            // 3, 4.
            final int minPos = Math.min(filePosition.intValue(), position.intValue());
            final int maxPos = Math.max(filePosition.intValue(), position.intValue());
            final int offset = (filePosition.intValue()>position.intValue()) ? 1 : -1;
            for (final IResource element : elements) {
                Integer elementPosition = null;
                try {
                    elementPosition = (Integer) element.getSessionProperty(POSITION);
                } catch (final CoreException ex) {
                    log.warn("Unable to get thumbnail position " + element.getName(), ex);
                    // continue
                }
                // The range includes the moved file itself, which shifts too. Its position is then
                // overwritten below, so the loop must come before that assignment.
                if (elementPosition!=null && elementPosition.intValue()>=minPos && elementPosition.intValue()<=maxPos) {
                    try {
                        element.setSessionProperty(POSITION, elementPosition.intValue() + offset);
                    } catch (final CoreException ex) {
                        log.warn("Unable to update thumbnail position " + element.getName(), ex);
                        // continue
                    }
                }
            }
        }
        try {
            // position is stored as given, with no check against the number of thumbnails.
            file.setSessionProperty(POSITION, position);
        } catch (final CoreException ex) {
            log.warn("Unable to update thumbnail position " + name, ex);
            // continue
        }
        try {
            // Notifies listeners of the new order. A failure is only logged.
            file.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Move page at the end
     *
     * @param file
     */
    public static void movePage(final IFile file) {
        try {
            // The last slot is the count of page files, so with 6 pages the file moves to 6. The
            // count comes from the page folder while positions live on thumbnails, so the result
            // matches the thumbnail order when both folders hold the same files.
            final Integer position = ScanProjectFactory.getPageFolder().members(IResource.FILE).length;
            movePage(file, position);
        } catch (final CoreException ex1) {
            log.warn("Unable to move page", ex1);
            return;
        }
    }

    /**
     * Update thumbnail from the page file
     *
     * @param pageFile
     * @param thumbnailFile
     */
    private static void updateThumbnailFile(final IFile pageFile, final IFile thumbnailFile) {
        // check thumbnail file
        if (!thumbnailFile.exists()) {
            // With no thumbnail there is nothing to refresh, and no new thumbnail is created here.
            return;
        }

        // update thumbnail
        try {
            final Path thumbnailSaveFile = Paths.get(thumbnailFile.getLocationURI());
            // The temporary file is created beside the thumbnail with the thumbnail's extension.
            // createTempFile gives it a unique name, so it cannot overwrite an existing file.
            Path thumbnailNewFile = Files.createTempFile(thumbnailSaveFile.getParent(), "adjust_", "." + thumbnailFile.getFileExtension());
            // The thumbnail is rebuilt from the page's current, already adjusted content. As in
            // createPage, a full-size copy is used when ImageMagick gives no result.
            boolean thumbnailCreated = ImageMagickUtils.imageMagickThumbnailScan(Paths.get(pageFile.getLocationURI()), 60, thumbnailNewFile);
            if (!thumbnailCreated) {
                try {
                    Files.copy(Paths.get(pageFile.getLocationURI()), thumbnailNewFile, StandardCopyOption.REPLACE_EXISTING);
                    thumbnailCreated = true;
                } catch (IOException ex) {
                    log.warn("Unable to create thumbnail", ex);
                }
            }
            if (thumbnailCreated) {
                try (InputStream in=Files.newInputStream(thumbnailNewFile)) {
                    // KEEP_HISTORY saves the old thumbnail into local history. That saved state is
                    // what rollback writes back, so the thumbnail reverts together with its page.
                    thumbnailFile.setContents(in, IFile.KEEP_HISTORY, null);
                } finally {
                    // The temporary file is removed in finally, even when setContents fails.
                    Files.deleteIfExists(thumbnailNewFile);
                }
            } else {
                // When neither ImageMagick nor the copy produced content, the old thumbnail is
                // kept and only the empty temporary file is removed.
                Files.deleteIfExists(thumbnailNewFile);
            }
        } catch (final Exception ex) {
            // Any failure is only logged. The page change already made stays in place.
            log.warn("Failed to update thumbnail ", ex);
        }
    }

    /**
     * Apply rotation
     *
     * @param thumbnailFile
     * @param rotationValue
     * @param rollbackList
     */
    public static void rotationPage(final IFile thumbnailFile, final String rotationValue, final List<IFile> rollbackList) {
        // Shares its steps with every adjustPage_ method below: find the page with the thumbnail's
        // name, run one ImageMagick operation from the page into a temporary file in the page's
        // directory, and only on success write it back, rebuild the thumbnail and record both
        // files. rotationValue is passed to the helper unchanged.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        // A missing page ends the call before any file is touched or recorded.
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // rotate page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // A false result means there is no usable output, so the temporary file is removed and
            // the page is left as it was, with nothing added to rollbackList.
            boolean pageValid = ImageMagickUtils.imageMagickRotation(pageSaveFile, pageNewFile, rotationValue);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                // KEEP_HISTORY stores the pre-rotation content as the newest history state, which
                // is the one rollback restores. The temporary file is deleted in finally whether
                // or not the write succeeds.
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            // Any exception returns before the thumbnail or the rollback list is touched.
            log.warn("Adjust Page : Rotate ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // Both files are added only after the page write succeeded, thumbnail first. rollbackList
        // must be non-null. Repeated adjustments add the same files again, so the list can hold
        // duplicates.
        rollbackList.add(pageFile);

        // notify change
        try {
            // A failed touch is only logged. The adjustment stays applied and recorded.
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply image grayscale or black and white
     *
     * @param thumbnailFile
     * @param blackwhite
     * @param rollbackList
     */
    public static void adjustPage_Gray(final IFile thumbnailFile, final boolean blackwhite, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the grayscale helper. blackwhite is passed to the
        // helper unchanged.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // change gray
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            boolean pageValid = ImageMagickUtils.imageMagickGrayscale(pageSaveFile, pageNewFile, blackwhite);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                // An unsuccessful conversion returns early, so the page, its thumbnail and
                // rollbackList are left exactly as before.
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Gray ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // updateThumbnailFile only logs its failures, so the page is recorded with its thumbnail
        // even when the thumbnail kept its old image.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply image deskew
     *
     * @param thumbnailFile
     * @param rollbackList
     */
    public static void adjustPage_Deskew(final IFile thumbnailFile, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the deskew helper, which takes no parameter beyond
        // source and target.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // change deskew
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // The output keeps the page's extension, since the temporary file was created with it.
            boolean pageValid = ImageMagickUtils.imageMagickDeskew(pageSaveFile, pageNewFile);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Deskew ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // The thumbnail and page are recorded in this order for every adjustment, so rollback
        // restores the thumbnail before the page.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply resize
     *
     * @param thumbnailFile
     * @param resizeValue
     * @param rollbackList
     */
    public static void adjustPage_Resize(final IFile thumbnailFile, final String resizeValue, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the resize helper. resizeValue is passed through as
        // given, without being parsed here.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // resize page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // A false return leaves the page unchanged and nothing is recorded, so a rejected
            // value has no effect.
            boolean pageValid = ImageMagickUtils.imageMagickResize(pageSaveFile, pageNewFile, resizeValue);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Resize ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // Each successful call appends two entries, so three adjustments to one page leave six
        // entries to pass to registerRollback.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply resample
     *
     * @param thumbnailFile
     * @param dpiValue
     * @param rollbackList
     */
    public static void adjustPage_Resample(final IFile thumbnailFile, final String dpiValue, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the resample helper. dpiValue is passed through as
        // given.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // resample page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // The helper reads the saved page and writes only to the temporary file, so the page
            // itself changes only through the setContents call below.
            boolean pageValid = ImageMagickUtils.imageMagickResample(pageSaveFile, pageNewFile, dpiValue);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Resample ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // Recording the files here does not make them restorable on its own. Rollback needs this
        // list handed to registerRollback and the history states written by setContents.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply autocrop
     *
     * @param thumbnailFile
     * @param rollbackList
     */
    public static void adjustPage_AutoCrop(final IFile thumbnailFile, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the automatic crop helper, which takes no crop values.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // crop page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // On failure the temporary file is deleted here, because the finally block below
            // covers only the write-back path.
            boolean pageValid = ImageMagickUtils.imageMagickAutoCrop(pageSaveFile, pageNewFile);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : AutoCrop ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // Nothing is added when the crop fails or throws, so the list holds only files that really
        // changed.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply crop
     *
     * @param thumbnailFile
     * @param cropValue
     * @param rollbackList
     */
    public static void adjustPage_Crop(final IFile thumbnailFile, final String cropValue, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the crop helper. cropValue is passed through as given.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // crop page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            boolean pageValid = ImageMagickUtils.imageMagickCrop(pageSaveFile, pageNewFile, cropValue);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                // The temporary file is read as a stream and written into the page with
                // KEEP_HISTORY, so the previous page becomes its newest history state.
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Crop ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // A crop that returns false or throws leaves rollbackList untouched. A later rollback
        // therefore cannot undo a crop that never happened.
        rollbackList.add(pageFile);

        // notify change
        try {
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

    /**
     * Apply autolevel
     *
     * @param thumbnailFile
     * @param rollbackList
     */
    public static void adjustPage_AutoLevel(final IFile thumbnailFile, final List<IFile> rollbackList) {
        // Same flow as rotationPage, using the automatic level helper, which takes no parameter
        // beyond source and target.
        final String name = thumbnailFile.getName();
        // get folder
        final IFolder pageFolder = ScanProjectFactory.getPageFolder();

        // get page
        final IFile pageFile = (IFile) pageFolder.findMember(name);
        if (pageFile == null || !pageFile.exists()) {
            return;
        }

        // autolevel page
        try {
            final Path pageSaveFile = Paths.get(pageFile.getLocationURI());
            Path pageNewFile = Files.createTempFile(pageSaveFile.getParent(), "adjust_", "." + pageFile.getFileExtension());
            // A false result deletes the temporary file and returns, with the page and thumbnail
            // left as they were.
            boolean pageValid = ImageMagickUtils.imageMagickAutoLevel(pageSaveFile, pageNewFile);
            if (!pageValid) {
                Files.deleteIfExists(pageNewFile);
                return;
            }
            try (InputStream in=Files.newInputStream(pageNewFile)) {
                pageFile.setContents(in, IFile.KEEP_HISTORY, null);
            } finally {
                Files.deleteIfExists(pageNewFile);
            }
        } catch (Exception ex) {
            log.warn("Adjust Page : Auto Level ", ex);
            return;
        }

        // update thumbnail
        updateThumbnailFile(pageFile, thumbnailFile);

        // update rollback list
        rollbackList.add(thumbnailFile);
        // As in the other adjustments, a later clearRollback on this list would discard the
        // history states that make this change reversible.
        rollbackList.add(pageFile);

        // notify change
        try {
            // Touching the page after its content and thumbnail are updated notifies listeners
            // once both are in their new state. A failure is only logged.
            pageFile.touch(null);
        } catch (final CoreException ex) {
            log.warn("Unable to notify change " + name, ex);
        }
    }

}
