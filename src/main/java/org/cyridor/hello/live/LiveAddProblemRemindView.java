/*
 * Shows a bottom sheet with a five-column grid of ten fixed topic labels, built on the first show
 * call and torn down on dismissal. The layout, grid adapter and dialog are created together inside
 * show. The dismiss listener clears all four fields and then calls the overridable onDismiss hook,
 * so a later show builds everything again.
 */
package org.cyridor.hello.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;

/**
 * 直播中添加问题
 */
public class LiveAddProblemRemindView {
    /**
     * Non-null only while a sheet is open; show uses it as its guard, so calling show again while
     * the sheet is up does nothing.
     */
    private ConstraintLayout mainLayout = null;
    private BottomSheetDialog bottomSheetDialog;
    private BaseRecyclerAdapter<String> mAdapter;
    private RecyclerView recyclerView;

    public void show(final Activity context) {
        if (mainLayout == null) {
            mainLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_live_add_problem_remind, null);
            recyclerView = mainLayout.findViewById(R.id.recyclerview);
            // Five columns with the ten labels below gives two full rows.
            recyclerView.setLayoutManager(new GridLayoutManager(context,5));
            // Each label is bound into the tv_text view of the item layout; the adapter holds no
            // other state.
            mAdapter = new BaseRecyclerAdapter<String>(R.layout.item_string_14sp) {
                @Override
                protected void onBindViewHolder(SmartViewHolder holder, String model, int position) {
                    holder.text(R.id.tv_text, model);
                }
            };

            recyclerView.setAdapter(mAdapter);
            List<String> list = new ArrayList<>();
            list.add("问路");
            list.add("路况");
            list.add("限行");
            list.add("政策");
            list.add("法律");
            list.add("事故");
            list.add("点歌");
            list.add("天气");
            list.add("保险");
            list.add("维修");
            mAdapter.refresh(list);


            bottomSheetDialog = new BottomSheetDialog(context, R.style.CustomBottomSheetDialog);
            // Once setContentView runs, the inflated layout has a parent inside the sheet
            // container, and that parent's background is then set to transparent.
            bottomSheetDialog.setContentView(mainLayout);

            ((ViewGroup) mainLayout.getParent()).setBackgroundResource(R.color.transparent);
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing these fields lets the next show call pass the null check and
                    // rebuild; the hook runs last, after the fields are reset.
                    mainLayout = null;
                    recyclerView = null;
                    mAdapter = null;
                    bottomSheetDialog = null;
                    LiveAddProblemRemindView.this.onDismiss();
                }
            });
            bottomSheetDialog.show();
        }
    }

    /**
     * Empty hook for subclasses, called once after each dismissal.
     */
    protected void onDismiss() {
    }

}
