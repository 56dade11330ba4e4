/*
 * Provides the shared page state for keyword loaders: keyword, page size, current page and total
 * pages. Subclasses decide through isReady whether the loader can be used, and provide load,
 * search and cancel. Almost every setter and mover here does nothing, and getCurrentPage returns
 * -1, while isReady is false. previous and next change the page by one and call load.
 */
package app.notification;

/**
 * 分页加载器公共父类，负责管理关键字搜索，并实现了通用的页面控制方法
 */
public abstract class PagedLoader {

    protected String keyword=null;//搜索关键字
    protected int pageSize=-1;//每页条数
    protected int currentPage=-1;//当前页码
    protected int totalPages=-1;//总页数

    /**
     * 判断当前加载器是否可用
     * @return true可用，false不可用
     */
    public abstract boolean isReady();

    public abstract boolean canLoadNext();

    public abstract void load();

    public abstract void cancel();

    /**
     * Returns -1 when the loader is not ready, the same value as an unset page.
     */
    public int getCurrentPage() {
        if (!isReady()){
            return -1;
        }
        return currentPage;
    }

    public void setPage(int currentPage) {
        if (!isReady()){
            return;
        }
        // A page of 0 is stored as 1, so pages stay 1-based; any other value, including a negative
        // one, is kept as given.
        this.currentPage=currentPage==0?1:currentPage;
    }

    public void previous() {
        if (!isReady()){
            return;
        }
        if (keyword==null){
            return;
        }
        // Stays on page 1: from page 1 nothing loads, and from page 4 it loads page 3.
        if (currentPage<=1){
            return;
        }
        currentPage--;
        load();
    }

    public void setParams(int currentPage, int pageSize,String keyword) {
        if (!isReady()){
            return;
        }
        this.currentPage=currentPage;
        this.pageSize=pageSize;
        this.keyword=keyword;
    }

    public abstract void search(String keyword);

    public void setPageCount(int totalPages) {
        if (!isReady()){
            return;
        }
        this.totalPages=totalPages;
    }

    /**
     * This method checks only keyword and totalPages, not isReady. It needs setPageCount to have
     * run, and it stops once currentPage reaches totalPages.
     */
    public void next() {
        if (keyword==null){
            return;
        }
        if (totalPages==-1){
            return;
        }
        if (currentPage>=totalPages){
            return;
        }
        currentPage++;
        load();
    }
}
