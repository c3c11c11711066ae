/*
 * Shows service types as tiles that toggle in and out of a shared selection held by
 * ServiceTypeSelection. Each item carries its own selected flag, and binding draws the marker from
 * that flag. A tap flips the flag, rebuilds the shared array of selected IDs with this type's ID
 * added at the front or removed, and sets the tapped holder's marker directly without notifying
 * the adapter. The item flag and the shared array are updated together on each tap, so any other
 * code that changes one must change the other to keep them matching.
 */
package org.cyridor.hello.service.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.service.model.ServiceTypeItem;
import org.cyridor.hello.service.model.ServiceTypeSelection;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;

public class ServiceTypeAdapter extends RecyclerView.Adapter<ServiceTypeAdapter.ViewHolder> {

    /**
     * Items in this list are changed in place by taps through setSelected, so the caller's objects
     * reflect the current selection.
     */
    public List<ServiceTypeItem> types;

    public Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public ImageView image;
        public TextView name;
        public ImageView selectedImage;
        public ViewHolder(View view) {
            super(view);
            selectedImage = (ImageView) view.findViewById(R.id.is_selected_image);
            root = (RelativeLayout) view.findViewById(R.id.service_type_rel);
            name = (TextView) view.findViewById(R.id.service_type_text);
            image = (ImageView) view.findViewById(R.id.service_type_image);
        }
    }

    public ServiceTypeAdapter(List<ServiceTypeItem> types, Activity mActivity){
        this.types = types;
        this.activity = mActivity;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(ServiceTypeAdapter.ViewHolder holder, int position) {
        String log = "onBindViewHolder: " + types.toString();
        ServiceTypeItem serviceTypeItem = types.get(position);
        // The avatar URL is passed as is, with no resize suffix added.
        ImageLoaderUtils.loadImageView(MtApplication.getInstance(), serviceTypeItem.getAvatar(), holder.image);
        holder.name.setText(serviceTypeItem.getName());
        // Binding draws the marker from the item's selected state.
        holder.selectedImage.setImageResource(serviceTypeItem.isSelected()
                ? R.drawable.service_type_selected : R.drawable.service_type_notselecte);
    }

    @Override
    public ServiceTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_type, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the lookup follows any moves since the holder was created.
                int position = holder.getAdapterPosition();
                final ServiceTypeItem serviceTypeItem = types.get(position);
                // Toggle the type in the shared selection and update the marker
                if(!serviceTypeItem.isSelected()){
                    // The shared array is copied into a fresh ArrayList so an ID can be inserted
                    // at the front, and a new array is then stored back. For example, a selection
                    // of ["a","b"] and a tap on unselected "c" give ["c","a","b"].
                    String[] selectedIds = ServiceTypeSelection.getInstance().getSelectedIds();
                    List<String> list = new ArrayList<>();
                    for(int i = 0; i < selectedIds.length; i++){
                        list.add(selectedIds[i]);
                    }
                    // A null ID is never added, yet the item is still flagged selected below, so
                    // the flag can be set while the shared array has no matching entry.
                    if(serviceTypeItem.getId() != null){
                        list.add(0, serviceTypeItem.getId());
                    }
                    // toArray(new String[0]) returns an array sized to the list, so an empty
                    // selection stays empty.
                    ServiceTypeSelection.getInstance().setSelectedIds(list.toArray(new String[0]));
                    serviceTypeItem.setSelected(true);
                    // The marker is set on this holder at once instead of through a rebind, and a
                    // later bind redraws it from the item's flag.
                    holder.selectedImage.setImageResource(R.drawable.service_type_selected);
                }else {
                    String[] selectedIds = ServiceTypeSelection.getInstance().getSelectedIds();
                    List<String> list = new ArrayList<>();
                    for(int i = 0; i < selectedIds.length; i++){
                        list.add(selectedIds[i]);
                    }
                    // remove(Object) drops only the first equal entry and leaves the list
                    // unchanged if the ID is absent or null. For example, a selection of
                    // ["c","a","b"] and a tap on selected "a" give ["c","b"].
                    list.remove(serviceTypeItem.getId());
                    ServiceTypeSelection.getInstance().setSelectedIds(list.toArray(new String[0]));
                    serviceTypeItem.setSelected(false);
                    holder.selectedImage.setImageResource(R.drawable.service_type_notselecte);
                }


            }
        });
        return holder;
    }
}
