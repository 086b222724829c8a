package app.widgets;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * OnScrollListener for the lists which loads more items when the scrolling has reached an end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // Number of items before the end of the list from where the next page is fetched.
    public final int visibleThreshold = 5;

    // Current page of loaded items.
    public int page = 0;

    // The total number of items in the dataset.
    public int previousTotal = 0;

    // True if the loading is in progress.
    public boolean loading = true;

    public final LinearLayoutManager layoutManager;

    /**
     * Creates a EndlessScrollListener instance for the specified LinearLayoutManager
     *
     * @param layoutManager The layoutManager of the list for which the OnScrollListener is made.
     */
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = view.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // If the previousTotal is higher than the totalItemCount then reset
        if (totalItemCount < previousTotal) {
            page = 0;
            previousTotal = totalItemCount;
            // An empty list stays in the loading state so nothing is requested until items appear.
            if (totalItemCount == 0) { this.loading = true; }
        }

        // If it isn’t currently loading, and we’re nearing the end of our list, load more.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Load more data.
            loadMore(page);
            loading = true;
        }
    }

    /**
     * Defines the process for actually loading more data based on page.
     *
     * @param page The page for which data needs to be loaded.
     */
    public abstract void loadMore(int page);
}
