/*
 * Question dialog with one message and up to two buttons. The chained setters only store text,
 * listeners and style, and onInflateView binds them to the bdp_dialog_confirm layout on the first
 * show. They must therefore be called before show.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

/**
 * Two-button question dialog: button A on the left (usually the way back), button B on the right.
 * A button without text stays hidden. The listeners close the dialog themselves.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * How a button is drawn: notSuggestion greys it out next to the suggested one.
     */
    public enum ButtonType {
        notSuggestion
    }

    private String content;
    private String buttonAText;
    private View.OnClickListener buttonAListener;
    /**
     * Null by default and after the two-argument setButtonA, which leaves the button in the
     * layout's colour.
     */
    private ButtonType buttonAType;
    private String buttonBText;
    private View.OnClickListener buttonBListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
        // Passes a null type, so calling this after the three-argument form clears notSuggestion.
        return setButtonA(text, listener, null);
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType type) {
        this.buttonAText = text;
        this.buttonAListener = listener;
        this.buttonAType = type;
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        this.buttonBText = text;
        this.buttonBListener = listener;
        return this;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_confirm"), null);
        ((TextView) root.findViewById(ResourceUtil.getViewId(context, "txtContent"))).setText(content);
        TextView buttonA = (TextView) root.findViewById(ResourceUtil.getViewId(context, "btnA"));
        bindButton(buttonA, buttonAText, buttonAListener);
        if (buttonAType == ButtonType.notSuggestion) {
            buttonA.setTextColor(ResourceUtil.getColor(context, "bdp_color_button_not_suggestion"));
        }
        // Button B has no type and always keeps the layout's colour.
        bindButton((TextView) root.findViewById(ResourceUtil.getViewId(context, "btnB")), buttonBText, buttonBListener);
        return root;
    }

    private static void bindButton(TextView button, String text, View.OnClickListener listener) {
        // Only null hides the button; an empty text still shows it, blank.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // A null listener leaves a visible button that does nothing when tapped; nothing here
        // dismisses the dialog.
        button.setOnClickListener(listener);
    }
}
