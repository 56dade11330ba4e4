package menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.lib.beans.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The title bar of every screen: a back button, the title and the menu items on the right. An
 * item with an icon shows as an image button spoken by its description, else as a text button.
 * A tap calls the item's own listener when it was added with one, else the bar's listener, with
 * the item's index. Items set together (setMenuItems) are the bar's own; items added one by one
 * (addMenu) belong to the screen's current mode: close() hides the items and takes those away,
 * and the screen adds them again when the mode ends. Any change to the items shows them.
 */
public class ActionMenuHelper {

    public interface MenuItemClickListener {
        default void onMenuItemClick(View v, int position) {
            onMenuClick(v, position);
        }

        default void onMenuClick(View v, int position) {
        }
    }

    public interface OnMenuClickListener extends MenuItemClickListener {
        @Override
        void onMenuClick(View v, int position);
    }

    private final Context context;
    private final LinearLayout view;
    private final Button backButton;
    private final TextView titleView;
    private final LinearLayout rightView;
    private final List<MenuBean> items = new ArrayList<MenuBean>();
    private final List<MenuItemClickListener> itemListeners = new ArrayList<MenuItemClickListener>();
    private MenuItemClickListener listener;
    /** How many of the items came from the last setMenuItems; the ones after them were added. */
    private int setCount;

    public ActionMenuHelper(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText("返回");
        backButton.setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        rightView = new LinearLayout(context);
        rightView.setOrientation(LinearLayout.HORIZONTAL);
        view.addView(backButton);
        view.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.addView(rightView);
    }

    public LinearLayout getView() {
        return view;
    }

    public View getRightView() {
        return rightView;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setNavigationClickListener(View.OnClickListener l) {
        backButton.setOnClickListener(l);
        backButton.setVisibility(l == null ? View.GONE : View.VISIBLE);
    }

    public void setBackListener(View.OnClickListener l) {
        setNavigationClickListener(l);
    }

    /** Shows the back button, which closes the screen like the device's back key. */
    public void bindBackButton() {
        if (context instanceof android.app.Activity) {
            final android.app.Activity activity = (android.app.Activity) context;
            setNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /** Replaces the items with these. */
    public void setMenuItems(MenuBean... beans) {
        items.clear();
        itemListeners.clear();
        for (MenuBean bean : beans) {
            items.add(bean);
            itemListeners.add(null);
        }
        setCount = items.size();
        refresh();
    }

    public void setMenuBeans(MenuBean... beans) {
        setMenuItems(beans);
    }

    public void addMenu(MenuBean bean) {
        addMenuItem(null, bean);
    }

    public void addMenu(MenuItemClickListener l, MenuBean bean) {
        addMenuItem(l, bean);
    }

    public void addMenuItem(MenuItemClickListener l, MenuBean bean) {
        items.add(bean);
        itemListeners.add(l);
        refresh();
    }

    /** Puts this item in place of the first one (or adds it), keeping that item's listener. */
    public void updateMenu(MenuBean bean) {
        if (items.isEmpty()) {
            addMenu(bean);
        } else {
            items.set(0, bean);
            refresh();
        }
    }

    public void updateMenuItem(MenuBean bean) {
        updateMenu(bean);
    }

    public void clearMenu() {
        items.clear();
        itemListeners.clear();
        setCount = 0;
        refresh();
    }

    public void clearMenus() {
        clearMenu();
    }

    public List<MenuBean> getMenuItems() {
        return items;
    }

    public void setMenuItemClickListener(MenuItemClickListener l) {
        listener = l;
    }

    public void setMenuClickListener(MenuItemClickListener l) {
        listener = l;
    }

    public void setOnMenuClickListener(MenuItemClickListener l) {
        listener = l;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener l) {
        listener = l;
    }

    /** Shows the menu items. */
    public void show() {
        rightView.setVisibility(View.VISIBLE);
    }

    /** Hides the menu items and takes away the ones added since the last setMenuItems. */
    public void close() {
        while (items.size() > setCount) {
            items.remove(items.size() - 1);
            itemListeners.remove(itemListeners.size() - 1);
        }
        refresh();
        rightView.setVisibility(View.GONE);
    }

    /** Back to a bar with no items, shown. */
    public void initialize() {
        clearMenu();
        show();
    }

    /** Rebuilds the item views from the items, and shows them. */
    public void refresh() {
        rightView.removeAllViews();
        rightView.setVisibility(View.VISIBLE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            MenuBean bean = items.get(i);
            View item;
            if (bean.getIcon() != 0) {
                ImageButton button = new ImageButton(context);
                button.setImageResource(bean.getIcon());
                button.setContentDescription(TextUtils.isEmpty(bean.getDescription()) ? bean.getTitle() : bean.getDescription());
                item = button;
            } else {
                Button button = new Button(context);
                button.setText(bean.getTitle());
                if (!TextUtils.isEmpty(bean.getDescription())) {
                    button.setContentDescription(bean.getDescription());
                }
                item = button;
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick(v, position);
                }
            });
            rightView.addView(item);
        }
    }

    /** What a tap on item position does. */
    public void performClick(View v, int position) {
        MenuItemClickListener own = position < itemListeners.size() ? itemListeners.get(position) : null;
        if (own != null) {
            own.onMenuItemClick(v, position);
        } else if (listener != null) {
            listener.onMenuItemClick(v, position);
        }
    }
}
