/*
 * Contract for showing or hiding a fragment through a FragmentManager, together with a View.
 */
package org.cyridor.hello.chat.map;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

public interface IFragmentAction {

    void show(FragmentManager fm, Fragment fragmentOld, View view);

    void hide(FragmentManager fm, Fragment fragmentOne,View view);
}
