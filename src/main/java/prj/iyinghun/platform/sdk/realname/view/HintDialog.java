/*
 * A plain hint dialog: optional title, a message (plain or HTML) and up to two buttons; a button
 * whose label is empty is hidden. Only the buttons close it, through the listener. Views carry the
 * framework ids title, message, button2 (left) and button1 (right).
 */
package prj.iyinghun.platform.sdk.realname.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * All views are built in code rather than inflated, and because the dialog is not cancelable the
 * only way it closes is a dismiss call, normally made from the listener's clickLeft or clickRight.
 */
public class HintDialog {
    private final Dialog dialog;
    private final TextView title;
    private final TextView message;
    private final Button left;
    private final Button right;
    /**
     * content starts as "" so that calling isHtmlText before setData renders an empty message
     * rather than a null one.
     */
    private CharSequence content = "";
    /**
     * The HTML flag and the content are kept apart so setData and isHtmlText can be called in
     * either order; showContent always re-renders from both.
     */
    private boolean html;
    private OnClickListener listener;

    public interface OnClickListener {
        void clickLeft();

        void clickRight();
    }

    public HintDialog(Context context) {
        dialog = new Dialog(context);
        // The no-title feature is requested before setContentView, because Android only accepts
        // window features before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither the back key nor a touch outside closes it.
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp.
        root.setPadding(40, 30, 40, 20);
        title = addText(root, android.R.id.title);
        message = addText(root, android.R.id.message);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        // The left button is added first, so it sits at the left of the row. Both buttons have
        // width 0 and weight 1, so two visible buttons share the row equally and a single visible
        // one fills it.
        left = addButton(buttons, android.R.id.button2);
        right = addButton(buttons, android.R.id.button1);
        // The listener is read at click time, so it may be set after construction; with no
        // listener a click does nothing and the dialog stays open.
        left.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickLeft();
            }
        });
        right.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickRight();
            }
        });
        dialog.setContentView(root);
    }

    private static TextView addText(LinearLayout parent, int id) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        parent.addView(view);
        return view;
    }

    private static Button addButton(LinearLayout parent, int id) {
        Button button = new Button(parent.getContext());
        button.setId(id);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setData(String titleText, CharSequence contentText) {
        title.setText(titleText);
        // A null or empty title hides the title view with GONE, so it takes no space.
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        content = contentText;
        showContent();
    }

    /**
     * Renders the message as HTML from now on.
     */
    public void isHtmlText(boolean isHtml) {
        html = isHtml;
        showContent();
    }

    private void showContent() {
        // In HTML mode the content is first turned into a plain String, so any spans it carried
        // are dropped before parsing; for example "<b>1</b>" shows a bold 1.
        message.setText(html ? Html.fromHtml(String.valueOf(content)) : content);
    }

    public void setOnClick(String leftText, String rightText) {
        label(left, leftText);
        label(right, rightText);
    }

    private static void label(Button button, String text) {
        button.setText(text);
        // A null or empty label hides that button, which is how a one-button dialog is made.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setOnClickListener(OnClickListener clickListener) {
        listener = clickListener;
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
