package richtext.callback;

import app.theme.ColorLabel;

/** Gets the label of each link as the text is prepared, before it is shown. */
public interface LinkClickListener {

    void onLink(ColorLabel label);
}
