package galsavo.com.rimetalk.b2b.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import galsavo.com.rimetalk.b2b.R;

/**
 * Modal loading spinner that Back and outside touches don't close; the caller dismisses it.
 */
public class ProgressDialog extends Dialog {

	private ProgressDialog(Context context) {
		super(context, R.style.ProgessDialog);
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}

	public static ProgressDialog show(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
