/*
 * Exposes R.id values under short constant names. Despite the class name, these are view ids, not
 * menu ids: title, content, buttons, check box, input, list, loading and upgrade views of the
 * dialog and lib frame layouts. Each constant is only R.id's value, so it finds a view only in a
 * layout that declares that id.
 */
package res;

import com.wellelor.boyinfo.R;

/** View ids of the dialogs and the lib frames (R.id). */
public final class MenuIds {
    private MenuIds() {
    }

    public static final int title = R.id.title;
    public static final int titleDivider = R.id.title_divider;
    public static final int root = R.id.root;
    public static final int content = R.id.content;
    public static final int buttonsLayout = R.id.buttons_layout;
    public static final int checkLayout = R.id.check_layout;
    public static final int checkBox = R.id.check_box;
    public static final int confirmButton = R.id.confirm_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int inputEdit = R.id.input_edit;
    public static final int listView = R.id.list_view;
    public static final int loadingLayout = R.id.loading_layout;
    public static final int loadingImage = R.id.loading_image;
    public static final int loadingText = R.id.loading_text;
    public static final int contentLayout = R.id.content_layout;
    public static final int titleLayout = R.id.title_layout;
    public static final int noticeLayout = R.id.notice_layout;
    public static final int titleLine = R.id.title_line;
    public static final int rootLayout = R.id.root_layout;
    public static final int updateButton = R.id.update_button;
}
