/*
 * Shows a task's receivers in a RecyclerView. onCreateViewHolder inflates the layout given to the
 * constructor, and each Holder finds its three text views once. onBindViewHolder then copies one
 * receiver's name, phone and address into them. The list is kept by reference, so later changes to
 * it show only after the adapter is notified.
 */
package com.priratro.delivery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priratro.delivery.R;
import com.priratro.delivery.bean.TaskQueryRetData;

import java.util.List;

/**
 * The receivers of a task, one row each (name, phone, address).
 */
public class PageTaskAddressAdapter extends RecyclerView.Adapter<PageTaskAddressAdapter.Holder> {

    /**
     * The layout must hold tv_receiver_name, tv_receiver_phone and tv_receiver_addr; a missing id
     * leaves a Holder field null and binding then throws.
     */
    private final int layoutRes;
    private final List<TaskQueryRetData.ResultDTO.ReceiverListDTO> data;

    public PageTaskAddressAdapter(int layoutRes, List<TaskQueryRetData.ResultDTO.ReceiverListDTO> data) {
        this.layoutRes = layoutRes;
        this.data = data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TaskQueryRetData.ResultDTO.ReceiverListDTO item = data.get(position);
        holder.name.setText(item.getReceiverName());
        holder.phone.setText(item.getReceiverPhone());
        holder.address.setText(item.getReceiverAddr());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView address;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_receiver_name);
            phone = itemView.findViewById(R.id.tv_receiver_phone);
            address = itemView.findViewById(R.id.tv_receiver_addr);
        }
    }
}
