/*
 * Shows a list of plain strings as a single-choice menu inside the base dialog with the button row
 * hidden. Both constructors wrap each string in a MenuBean before initViews builds the list, the
 * adapter and the click handler. An item click closes the dialog and then reports the position to
 * the listener.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import app.menu.ColorMenuAdapter;

import com.wellelor.lib.beans.MenuBean;
import com.wellelor.lib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends BaseDialog {


    /**
     * Filled by the constructors before initViews reads it, so the adapter sees every item.
     */
    private List<MenuBean> items=new ArrayList<MenuBean>();
    private Context context;
    private ItemClickListener listener;
    private String title;
    /**
     * Always 0 here, so the adapter is built with the first item as its selected index.
     */
    private int selectedIndex=0;

    public ListDialog(Context context, List<String> items) {
        super(context);
        this.context = context;
        // A null list throws here; the array constructor below accepts null and shows an empty
        // list.
        for(int i=0;i<items.size();i++){
            MenuBean itemBean = new MenuBean();
            itemBean.setTitle(items.get(i));
            this.items.add(itemBean);
        }
        initViews();
    }

    private void initViews() {
        View view= LayoutInflater.from(context).inflate(res.LayoutIds.listDialog,null);
        final ListView listView = (ListView) view.findViewById(res.MenuIds.listView);
        // With 9 or more items the content view is fixed at 400 dp high, converted to pixels for
        // this context, so the list scrolls inside it.
        if (items.size() >= 9) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 400));
            view.setLayoutParams(params);
        }
        ColorMenuAdapter adapter=new ColorMenuAdapter(context,items,selectedIndex);
        // itemClickListener is a field initializer, which runs before the constructor body, so it
        // is already set when this line runs.
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // title is never assigned, so null is passed and the frame title stays unchanged.
        setTitle(title);
        // Hides the whole button row; closing happens only through an item click or a close of the
        // dialog itself.
        hideButton(0);
        setContentView(view);
    }

    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Without a listener a click does nothing and the dialog stays open. No button
            // listener is set, so this close reports no negative click.
            if(listener!=null) {
                cancel();
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        }
    };


    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public ListDialog(Context context, String[] items) {
        super(context);
        this.context = context;
        if(items!=null){
            for(int i=0;i<items.length;i++){
                MenuBean bean=new MenuBean();
                bean.setTitle(items[i]);
                this.items.add(bean);
            }
        }
        initViews();
    }
}
