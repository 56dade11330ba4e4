package res;

import com.wellelor.boyinfo.R;

/** Layouts of the dialogs and the lib frames (R.layout). */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int baseDialog = R.layout.dialog_base;
    public static final int inputDialog = R.layout.dialog_input;
    public static final int listDialog = R.layout.dialog_list;
    public static final int loadingDialog = R.layout.dialog_loading;
    /** Root is a TextView. */
    public static final int messageText = R.layout.dialog_message_text;
    public static final int baseActivity = R.layout.lib_base_activity;
    public static final int upgradeActivity = R.layout.activity_upgrade;
}
