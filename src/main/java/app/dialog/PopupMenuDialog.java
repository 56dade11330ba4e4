/*
 * Shows a titled menu of MenuBean items in the base dialog with the button row hidden. The
 * constructor copies the caller's items and stores the title before initViews builds the list and
 * the adapter. An item click closes the dialog and then reports the position to the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.menu.MenuAdapter;

import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuDialog extends BaseDialog {

    private List<MenuBean> items=new ArrayList<MenuBean>();
    private Context context;
    private MenuItemClickListener listener;
    private String title;

    public PopupMenuDialog(Context context, String title, List<MenuBean> items) {
        super(context);
        this.context = context;
        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // list throws here.
        this.items.addAll(items);
        this.title = title;
        initViews();
    }

    private void initViews() {
        View view= LayoutInflater.from(context).inflate(res.LayoutIds.listDialog,null);
        final ListView listView = (ListView) view.findViewById(res.MenuIds.listView);
        MenuAdapter adapter=new MenuAdapter(context,items);
        // The listener field is set by its initializer before the constructor body runs, so it is
        // not null here.
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // A null or empty title leaves the frame's default title.
        setTitle(title);
        hideButton(0);
        setContentView(view);
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Without a listener the click is ignored and the menu stays open; cancel() runs
            // before dismiss() and then the callback.
            if(listener!=null) {
                cancel();
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        }
    };

    public interface MenuItemClickListener{
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

}
