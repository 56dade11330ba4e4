package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Utility class for creating common dialogs used throughout the application.
 * Provides helper methods for creating simple dialogs, confirmation dialogs,
 * list dialogs and single-choice dialogs.
 */
public class DialogHelper {

    /**
     * Creates a confirmation dialog with the specified parameters. The
     * confirmation dialog is not initially visible.
     *
     * @param context          The context in which the dialog should run
     * @param title            The dialog's title
     * @param message          The dialog's message display in the window body
     * @param positiveButton   The text of the positive button
     * @param negativeButton   The text of the negative button
     * @param positiveListener click listener for the positive button
     * @param negativeListener click listener for the negative button
     * @param customView       A custom view for the dialog, maybe null
     * @return A new confirmation dialog
     */
    public static Dialog createDialog(Context context, String title, String message, String positiveButton,
            String negativeButton, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, View customView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // If a custom view has been set use this
        if (customView != null) {
            builder.setView(customView);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, positiveListener);
        builder.setNegativeButton(negativeButton, negativeListener);
        Dialog dialog = builder.create();
        // Dialogs should not cancel automatically instead the buttons are used
        // to indicate what action to choose
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Creates and shows a single-choice dialog. Choosing an item notifies the
     * listener and then closes the dialog.
     *
     * @param context       The context in which the dialog should run
     * @param title         The dialog's title
     * @param items         A list of string items to display in the dialog
     * @param defaultItemId The index of the initially selected item (may be
     *                      {@code -1} for none)
     * @param buttonText    The text of the positive button
     * @param listener      click listener for the selected item
     * @return The shown single-choice dialog
     */
    public static Dialog createSingleChoiceDialog(Context context, String title, String[] items, int defaultItemId,
            String buttonText, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, defaultItemId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
                // Close the dialog now
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(buttonText, null);
        return builder.show();
    }

    /**
     * Creates a simple dialog without a custom view.
     *
     * @return A simple dialog
     * @see #createDialog(android.content.Context, String, String, String,
     *      String, android.content.DialogInterface.OnClickListener,
     *      android.content.DialogInterface.OnClickListener, android.view.View)
     */
    public static Dialog createSimpleDialog(Context context, String title, String message, String positiveButton,
            String negativeButton, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        return createDialog(context, title, message, positiveButton, negativeButton, positiveListener, negativeListener,
                null);
    }

    /**
     * Shows a simple dialog without a custom view.
     *
     * @see #createSimpleDialog(android.content.Context, String, String,
     *      String, String, android.content.DialogInterface.OnClickListener,
     *      android.content.DialogInterface.OnClickListener)
     */
    public static void showSimpleDialog(Context context, String message, String positiveButton, String negativeButton,
            DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = createSimpleDialog(context, null, message, positiveButton, negativeButton, positiveListener,
                negativeListener);
        dialog.show();
    }

    /**
     * Creates and shows a dialog with a list of items. Clicks on items will be
     * handled by the given listener.
     *
     * @param context  The context to use. Usually your Activity object.
     * @param title    The dialog's title
     * @param items    A list of string items to display in the dialog
     * @param listener click listener for the selected item
     */
    public static Dialog createListDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;
        Dialog dialog;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, listener);
        dialog = builder.show();
        return dialog;
    }

}
