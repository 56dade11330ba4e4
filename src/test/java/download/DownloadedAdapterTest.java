/*
 * Builds DownloadedAdapter over two DownloadBean items and binds item 1 into the row made for item
 * 0, the way a list recycles rows. Ticking that row's check box must mark the second bean and
 * leave the first bean's selection as it was.
 */
package download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.beans.DownloadBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The finished-downloads rows: a recycled row's check box belongs to its new item only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadedAdapterTest {
    @Test
    public void recycledRowKeepsEachItemsSelection() {
        ArrayList<DownloadBean> items = new ArrayList<>();
        for (String name : new String[] { "第一集.mp3", "第二集.mp3" }) {
            DownloadBean bean = new DownloadBean();
            bean.setFileName(name);
            bean.setShow(true);
            items.add(bean);
        }
        items.get(0).setSelect(true);
        DownloadedAdapter adapter = new DownloadedAdapter(RuntimeEnvironment.getApplication(), items);
        // Passing row as the convertView makes the adapter rebind the same view to position 1.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        // Rebinding must not clear item 0's flag, which was set before the adapter was built.
        assertTrue(items.get(0).isSelect());
        ((CheckBox) row.findViewById(R.id.cbSelect)).setChecked(true);
        // The checked change on the reused row reaches the bean now bound to it, item 1.
        assertTrue(items.get(1).isSelect());
        // Although both beans were set to show, the view with id layout is expected not to be
        // visible after binding.
        assertFalse(row.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
    }
}
