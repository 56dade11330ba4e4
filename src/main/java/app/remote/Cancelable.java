package app.remote;

/**
 * A paged keyword search that PublicActivity drives: setQuery, then search; paging moves
 * within the last page that the answer reported.
 */
public interface Cancelable {
    void search();

    void cancel();

    void previousPage();

    void next();

    void setQuery(int currentPage, int pageSize, String query);

    int getCurrentPage();

    void setLastPage(int lastPage);

    void setCurrentPage(int currentPage);
}
