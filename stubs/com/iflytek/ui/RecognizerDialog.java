// Stand-in for the iFlytek SDK's RecognizerDialog: a dialog whose text box stands for the microphone; OK hands the typed words back as the recognised text.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private final EditText input;
	private RecognizerDialogListener listener;
	private String engine;

	/**
	 * params is ignored here, while the iFlytek dialog reads its app id from it.
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说话");
		input = new EditText(context);
		Button ok = new Button(context);
		ok.setText("说完了");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSpeech();
			}
		});
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		layout.addView(cancel);
		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onEnd(new SpeechError("用户取消"));
				}
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Only the engine name is kept, and nothing reads it; params and grammar are dropped, and the
	 * typed text comes back whichever engine is set.
	 */
	public void setEngine(String engine, String params, String grammar) {
		this.engine = engine;
	}

	/** Each session starts with an empty text box. */
	@Override
	public void show() {
		input.setText("");
		super.show();
	}

	/** The dialog closes first, so a listener may show it again for another try. */
	private void finishSpeech() {
		String text = input.getText().toString().trim();
		dismiss();
		if (listener == null) {
			return;
		}
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		if (text.length() > 0) {
			results.add(new RecognizerResult(text));
		}
		listener.onResults(results, true);
		listener.onEnd(null);
	}
}
