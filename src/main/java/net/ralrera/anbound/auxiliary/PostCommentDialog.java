/*
 * Shows a dialog for posting a comment, prefilled with the last author name saved in the default
 * shared preferences. When the submit button is pressed, a non-empty author is saved for next
 * time, both texts go to the SubmitListener and the dialog closes.
 */
package net.ralrera.anbound.auxiliary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.ralrera.anbound.R;

public class PostCommentDialog extends Dialog {
	private Context _context;

	public PostCommentDialog(Context context, SubmitListener submitListener) {
		super(context);
		this._context = context;
		this.submitListener = submitListener;
	}

	public interface SubmitListener {
		void submit(String author, String content);
	}

	private SubmitListener submitListener;

	/**
	 * Both fields are public but stay null until onCreate has run.
	 */
	public EditText author;
	public EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.post_comment_dialog);
		this.setTitle(R.string.dialog_post_comment_title);
		author = (EditText) findViewById(R.id.post_comment_author);
		author.setHint(R.string.dialog_post_comment_author_hint);
		String stored_author = PreferenceManager.getDefaultSharedPreferences(
				_context).getString("stored_comment_author", "");
		// An empty stored name leaves the field blank so the hint shows.
		if (stored_author.length() > 0) {
			author.setText(stored_author);
		}
		content = (EditText) findViewById(R.id.post_comment_content);
		content.setHint(R.string.dialog_post_comment_content_hint);
		Button b = (Button) findViewById(R.id.post_comment_submit);
		b.setOnClickListener(new OKListener());
	}

	private class OKListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty author is still passed to the listener but is not saved, so the previously
			// stored name survives.
			if (author.getText().toString().length() > 0) {
				PreferenceManager.getDefaultSharedPreferences(_context).edit()
						.putString("stored_comment_author",
								author.getText().toString()).commit();
			}
			submitListener.submit(author.getText().toString(), content.getText()
					.toString());
			PostCommentDialog.this.dismiss();
		}
	}

}
