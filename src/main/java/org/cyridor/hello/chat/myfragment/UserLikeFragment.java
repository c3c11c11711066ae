package org.cyridor.hello.chat.myfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.cyridor.hello.R;

/**
 * The 喜欢 tab of the user media screen; an empty page.
 */
public class UserLikeFragment extends Fragment {

    public UserLikeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_media_page, container, false);
    }
}
