package org.cyridor.hello.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.cyridor.hello.R;

/**
 * 直播间提问页面：关闭返回直播，"添加问题"打开问题分类面板。
 */
public class LiveProblemFragment extends Fragment {

    public LiveProblemFragment() {
        // Required empty public constructor
    }

    public static LiveProblemFragment newInstance() {
        return new LiveProblemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_problem, container, false);
        // The page is added to the back stack, so closing pops it.
        v.findViewById(R.id.iv_close).setOnClickListener(v1 -> getParentFragmentManager().popBackStack());
        v.findViewById(R.id.btn_add_problem).setOnClickListener(v2 -> new LiveAddProblemRemindView().show(requireActivity()));
        return v;
    }
}
