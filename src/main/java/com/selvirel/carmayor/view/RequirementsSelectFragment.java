/*
 * Full-screen picker for the user's requirement type. A tapped option is scaled up and faded out,
 * and then a callback runs. save stores the chosen type under "Require" in "user_info" and
 * announces it with an "Action_Require" local broadcast that carries Result and Require. When the
 * view is destroyed, a bare "Action_Require" with no extras is also sent.
 */
package com.selvirel.carmayor.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.selvirel.carmayor.R;

public class RequirementsSelectFragment extends com.selvirel.carmayor.view.BaseFragment {

    /**
     * Grows the view to twice its size while fading it fully out. ScaleOutListener receives the
     * view and the callback.
     */
    private void animateOut(View v, final AnimationCallback action) {
        v.animate()
                .scaleX(2f)
                .scaleY(2f)
                .alpha(0f)
                .setListener(new ScaleOutListener(this, v, action));
    }

    final void save(int whichType) {
        SharedPreferences shres = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor shre = shres.edit();
        // Writing this key is what makes HomeFragment.checkRequirement skip the picker from then
        // on.
        shre.putInt("Require", whichType);
        shre.commit();

        Intent intent = new Intent("Action_Require");
        intent.putExtra("Result", true);
        intent.putExtra("Require", whichType);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    protected void handleBack(View v) {
        getFragmentManager().popBackStack();
    }

    @Override
    protected void init() {
        super.init();
        // Posted so the entrance animation starts after the root view has been laid out.
        mRootView.post(new EntranceAnimationTask(this));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_requirements;
    }

    @Override
    public void onClick(View v) {
        animateOut(v, new RequirementClickCallback(this));
    }

    @Override
    public void onDestroyView() {
        // Carries no Result extra, so a receiver can tell a dismissal apart from the result intent
        // that save sends.
        Intent intent = new Intent("Action_Require");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onDestroyView();
    }
}
