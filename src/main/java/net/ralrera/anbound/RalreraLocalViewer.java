/*
 * Shows the stored topics on the parent list screen, with its own title and menu, a loading flag
 * shared by every instance of this screen, and a loader that reads pages of topics with isLocal()
 * set.
 */
package net.ralrera.anbound;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import net.ralrera.anbound.loader.TopicListLoader;

/**
 * The saved topics: the latest list's screen over the stored copies, newest first, paged.
 */
public class RalreraLocalViewer extends RalreraViewer
{
    /**
     * Static, so one flag covers every instance of this screen; getLoadingLock and setLoadingLock
     * read and write it here, not in the parent.
     */
    protected static boolean loadingLock = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.title_ralrera_local);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ralrera_local_viewer, menu);
        return true;
    }

    @Override
    protected boolean getLoadingLock()
    {
        return RalreraLocalViewer.loadingLock;
    }

    @Override
    protected synchronized boolean setLoadingLock(boolean lock)
    {
        RalreraLocalViewer.loadingLock = lock;
        return RalreraLocalViewer.loadingLock;
    }

    @Override
    protected TopicListLoader getLoader(long page, long lastItemId)
    {
        // Only the page number is set, and lastItemId goes unused; the loader also gets isLocal(),
        // which is always true here.
        TopicListLoader tll = new TopicListLoader(this, this.isLocal());
        tll.setPage(page);
        return tll;
    }

    @Override
    protected boolean isLocal()
    {
        return true;
    }
}
