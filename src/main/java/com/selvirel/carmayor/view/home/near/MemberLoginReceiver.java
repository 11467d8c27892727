package com.selvirel.carmayor.view.home.near;

import com.selvirel.carmayor.view.home.LoginReceiver;

/** Reloads a nearby-member page after a successful login (see LoginReceiver). */
public class MemberLoginReceiver extends LoginReceiver {

    public MemberLoginReceiver(BaseNeaRequirementFragment fragment) {
        super(fragment);
    }
}
