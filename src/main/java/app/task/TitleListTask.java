/*
 * Loads a page of titles for one subcategory through a SOAP call as a PagedLoader. load() sends
 * the inherited keyword field as the subcategory together with currentPage and pageSize, and the
 * SoapCallback from the constructor receives the result. search() opens the search screen, guarded
 * by the inherited paging state.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import app.notification.ContentNavigator;
import app.notification.PagedLoader;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;

import org.ksoap2.serialization.SoapObject;

public class TitleListTask extends PagedLoader {

    private SoapRetryTask task;
    private Context context;
    private SoapCallback request;
    private Intent intent;

    public TitleListTask(Context context, SoapCallback request,Intent intent) {
        this.intent = intent;
        this.context = context;
        this.request = request;
    }

    @Override
    public void search(String keyword) {

        // The guard checks the inherited keyword field and paging values, but the parameter
        // keyword is what gets passed to the search screen.
        if(this.keyword != null && currentPage != -1 && pageSize != -1){
            ContentNavigator.openSearch("SearchDuanWenXue",keyword,context);
        }
    }

    @Override
    public void load() {
        // Unlike SearchTask, sends the request without checking for null or -1 values.
        task = new SoapRetryTask(context,request);
        SoapObject soapObject = task.newRequest("GetDuanWenXueTitle");
        soapObject.addProperty("License","YOUR_LICENSE");
        soapObject.addProperty("SmallClass",keyword);
        soapObject.addProperty("CurrPage",currentPage);
        soapObject.addProperty("PageSize",pageSize);
        task.execute(soapObject);
    }

    @Override
    public void cancel() {
        // Stops only the task from the latest load(), if any.
        if(task!=null)task.cancel(true);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean canLoadNext() {
        return false;
    }
}
