/*
 * Shows the message-reminder screen; it adds nothing beyond its layout.
 */
package com.selvirel.carmayor.view.person;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;

/**
 * 消息提醒
 *
 */
public class MsgNotifyFragment extends BaseFragment {

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_msg_notice;
	}

}
