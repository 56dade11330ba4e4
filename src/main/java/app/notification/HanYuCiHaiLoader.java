/*
 * Fetches one page of 汉语词海 title results for a keyword through a SOAP request, with the
 * SoapCallback passed in receiving the response. After setQuery has given the keyword, page and
 * size, search sends the request. next and previousPage move one page and call search again, and
 * next needs setLastPage to have supplied the total page count.
 */
package app.notification;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import app.remote.Cancelable;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

/**
 * 汉语词海的数据加载器
 */
public class HanYuCiHaiLoader implements Cancelable{

    /**
     * Holds only the request from the latest search call, so cancel stops that one.
     */
    private SoapRetryTask task;
    private String keyword=null;
    /**
     * -1 means not set. search does nothing until setQuery has supplied the keyword, page and
     * page size.
     */
    private int pageSize=-1;
    private int currentPage=-1;
    /**
     * Stays -1 until setLastPage is called, and next() will not advance while it is -1.
     */
    private int totalPages=-1;
    private Context context;
    private SoapCallback listener;

    public HanYuCiHaiLoader(Context context,SoapCallback listener){
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void search() {
        if (keyword==null||currentPage==-1||pageSize==-1){
            return;
        }
        // Each search builds a fresh task rather than reusing the previous one.
        task=new SoapRetryTask(context,listener);
        SoapObject request=task.newRequest("GetHanYuCiHaiTitle");
        request.addProperty("License","YOUR_SOAP_LICENSE");
        request.addProperty("Content",keyword);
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
        // Paging is 1-based: from page 1 this returns without loading, and from page 2 it loads
        // page 1.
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
        // Stops at the last page; for example, with currentPage 5 and totalPages 5 no request is
        // sent.
        if (currentPage>=totalPages){
            return;
        }
        currentPage++;
        search();
    }
}
