package com.belrelix.p2pfilesharing.program;

import android.os.Bundle;

/**
 * How the main activity hands an action and its data to one of its fragments.
 */
public interface IMainToFragmentComm {
    void onMsgFromMainToFragment(String id, String value, Bundle bundle);
}
