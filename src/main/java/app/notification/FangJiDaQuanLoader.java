/*
 * Loads one page of 方剂大全 title results for a keyword through a SOAP call, handing the response to
 * the SoapCallback given at construction. setQuery must supply the keyword, page and page size
 * before search sends anything. previousPage and next move the page by one and search again. next
 * works only after setLastPage has given the page count.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**
 * 方剂大全的数据加载器
 */
public class FangJiDaQuanLoader implements Cancelable{

    /**
     * Only the most recently started request; cancel acts on this one alone.
     */
    private SoapRetryTask task;
    private String keyword=null;
    /**
     * -1 marks an unset value. search is a no-op until keyword, currentPage and pageSize have
     * all been set through setQuery.
     */
    private int pageSize=-1;
    private int currentPage=-1;
    /**
     * Remains -1 until setLastPage is called, which blocks next() entirely.
     */
    private int totalPages=-1;
    private Context context;
    private SoapCallback listener;

    public FangJiDaQuanLoader(Context context,SoapCallback listener){
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void search() {
        if (keyword==null||currentPage==-1||pageSize==-1){
            return;
        }
        // A new SoapRetryTask is built for every search, and it replaces the reference held in
        // task.
        task=new SoapRetryTask(context,listener);
        SoapObject request=task.newRequest("GetFangJiDaQuanTitle");
        request.addProperty("License","YOUR_SOAP_LICENSE");
        request.addProperty("Content",keyword);
        // Pages are numbered from 1: previousPage stops at 1, and next stops once currentPage
        // reaches totalPages.
        request.addProperty("CurrPage",currentPage);
        request.addProperty("PageSize",pageSize);
        task.execute(request);
    }

    @Override
    public void cancel() {
        if (task!=null){
            task.cancel(true);
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage=currentPage;
    }

    @Override
    public void setLastPage(int totalPages) {
        this.totalPages=totalPages;
    }

    @Override
    public void previousPage() {
        if (keyword==null){
            return;
        }
        // At page 1 or below this does nothing; from page 3 it moves to 2 and searches again.
        if (currentPage<=1){
            return;
        }
        currentPage--;
        search();
    }

    @Override
    public void setQuery(int currentPage, int pageSize,String keyword) {
        this.currentPage=currentPage;
        this.pageSize=pageSize;
        this.keyword=keyword;
    }

    @Override
    public void next() {
        if (keyword==null){
            return;
        }
        if (totalPages==-1){
            return;
        }
        // With currentPage 3 and totalPages 3 nothing happens; with currentPage 2 it goes to page
        // 3 and searches.
        if (currentPage>=totalPages){
            return;
        }
        currentPage++;
        search();
    }
}
