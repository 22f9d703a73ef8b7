/* Stand-in for the loading dialog library, which no registry here serves: a plain Dialog with a text. */
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Shows the loading text, then the success or failed text, and closes itself the show time later.
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;
    private String successText, failedText;
    private long showTime;

    public LoadingDialog(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setPadding(48, 48, 48, 48);
        setContentView(textView);
        setCancelable(false);
    }

    public LoadingDialog setLoadingText(String text) {
        textView.setText(text);
        return this;
    }

    public LoadingDialog setSuccessText(String text) {
        successText = text;
        return this;
    }

    public LoadingDialog setFailedText(String text) {
        failedText = text;
        return this;
    }

    /** The plain text has no animation to repeat. */
    public LoadingDialog setRepeatCount(int repeatCount) {
        return this;
    }

    public LoadingDialog setShowTime(long showTime) {
        this.showTime = showTime;
        return this;
    }

    public void loadSuccess() {
        finish(successText);
    }

    public void loadFailed() {
        finish(failedText);
    }

    private void finish(String text) {
        textView.setText(text);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, showTime);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
