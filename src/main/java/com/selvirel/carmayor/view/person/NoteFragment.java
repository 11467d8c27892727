/*
 * Collects feedback text and uploads it through UpLoadService. The submit button calls
 * asyncUpFeedBack, which shows the progress view and starts the upload with this fragment as
 * listener, and propertyChange handles the reply. "Pro_Success" shows the message, hides the
 * progress view and pops the back stack; "Pro_Error" shows the message and hides the progress view
 * so the user can retry.
 */
package com.selvirel.carmayor.view.person;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;

import java.beans.PropertyChangeEvent;

public class NoteFragment extends BaseFragment {
	private Button btnSubmit;
	private EditText mEditContent;
	private String mContent;
	private View mProgressContainer;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_preson_note;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		mEditContent = (EditText) findViewById(R.id.feedbackContent);
	}

	private void asyncUpFeedBack() {
		mContent = mEditContent.getText().toString();
		// Empty text only shows a hint and sends nothing. Whitespace-only text is not empty, so it
		// is sent.
		if (TextUtils.isEmpty(mContent)) {
			T.showLong(getActivity(), "请输入你宝贵的意见或者建议");
		} else {
			if (mContent.length() > 0) {
				mProgressContainer.setVisibility(View.VISIBLE);
				App.getInstance().getService("UpLoad_Service", UpLoadService.class)
						.asyncUpFeedBack(this, mContent);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("Pro_Success".equalsIgnoreCase(evt.getPropertyName())) {
			// The event's new value is the message text to show.
			T.showShort(getActivity(), (String) evt.getNewValue());
			mProgressContainer.setVisibility(View.GONE);
			// Leaves this screen only on success; an error keeps the typed text.
			getFragmentManager().popBackStack();
		} else if ("Pro_Error".equalsIgnoreCase(evt.getPropertyName())) {
			T.showShort(getActivity(), (String) evt.getNewValue());
			mProgressContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btnSubmit)
			asyncUpFeedBack();
	}

}
