package ids;

import com.wellelor.boyinfo.R;

/**
 * The ids of the views that the pronunciation-correction editor and the folder picker look up.
 */
public class ViewIds {
    public static final int useCheckBox = R.id.use_check_box;
    public static final int rulesCheckBox = R.id.rules_check_box;
    public static final int sourceTextEdit = R.id.source_text_edit;
    public static final int replaceTextEdit = R.id.replace_text_edit;
    public static final int saveButton = R.id.save_button;
    public static final int fileListView = R.id.file_list_view;
    public static final int hintLayout = R.id.hint_layout;
    public static final int hintTextView = R.id.hint_text_view;
}
