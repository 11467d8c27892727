package com.selvirel.carmayor.view.order.comment;

/**
 * "退出" in CommentCarMaintainceFragment's leave-the-edit question on a back press: closes the
 * form, as ExitEditListener does.
 */
class BackPressExitListener extends ExitEditListener {

	BackPressExitListener(CommentCarMaintainceFragment fragment) {
		super(fragment);
	}
}
