/*
 * Builds a styled dialog from values collected on a Builder. Each create inflates customdialog,
 * then sets the title, the message, an optional progress bar and input field, two buttons and an
 * optional custom content view, and returns a new dialog. The builder keeps the input field of the
 * last created dialog so the caller can read it afterwards.
 */
package com.lib.engine.render.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;

/**
 * The app's own dialog window (style Dialog); its Builder fills the customdialog layout.
 */
public class MDialog extends Dialog {

	/**
	 * theme is a style resource passed to Dialog; the builder always passes R.style.Dialog.
	 */
	public MDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values and return the builder for chaining. Nothing is inflated until
	 * create, so the order of setter calls does not matter.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private boolean showProgress;
		private boolean showEdit;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private View contentView;
		/**
		 * Replaced at each create, so it refers only to the field of the newest dialog.
		 */
		private EditText inputMessage;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setShowProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}

		public Builder setShowEdit(boolean showEdit) {
			this.showEdit = showEdit;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveButtonText = text;
			positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeButtonText = text;
			negativeButtonClickListener = listener;
			return this;
		}

		/** Shown in place of the progress, input and message. */
		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		/** The input field of the last created dialog. */
		public EditText getInputMessage() {
			return inputMessage;
		}

		public MDialog create() {
			// A new dialog on each call, so one builder can produce several dialogs.
			MDialog dialog = new MDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			// The bar and the input field are both hidden unless their flag was set to true.
			layout.findViewById(R.id.dialog_progress_bar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
			inputMessage = (EditText) layout.findViewById(R.id.dialog_input_message);
			inputMessage.setVisibility(showEdit ? View.VISIBLE : View.GONE);
			TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
			messageView.setText(message);
			// A null message hides the view; an empty string still shows it.
			messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
			initButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// Without a content view the layout's own content is kept.
			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
				content.removeAllViews();
				content.addView(contentView);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/** A button without text is hidden; a tap passes which button to the listener. */
		private void initButton(final MDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is not dismissed here; the listener must do that if the tap
					// should close it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
