/*
 * RecyclerView adapter that shows PermissionItem name–value pairs, one row per item, using the
 * deviceinfolayout layout. A value equal to the "denied" string, ignoring case, is colored red,
 * and any other value green. The list given to the constructor is used as is, and no method here
 * replaces it.
 */
package com.syritix.apk.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.apk.btshare.R;
import com.syritix.apk.common.Utility;

import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter {

    private List<PermissionItem> infos;
    private Context context;

    public DeviceInfoAdapter(Context context, List<PermissionItem> infos) {
        this.context = context;
        this.infos = infos;
    }


    class DeviceInfoViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView value;

        public DeviceInfoViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.deviceinfo);
            value = (TextView) itemView.findViewById(R.id.deviceinfo_value);
        }
    }

    public DeviceInfoViewHolder createInfoViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceinfolayout, parent, false);
        return new DeviceInfoViewHolder(v);
    }

    public void bindInfo(DeviceInfoViewHolder holder, int position) {
        PermissionItem info = infos.get(position);
        Utility.logDebug("InstalledAppAdapter", info.getName() + ", " + info.getValue());
        holder.name.setText(info.getName());
        holder.value.setText(info.getValue());

        // The color is set in both branches on every bind, so a recycled row never keeps its old
        // color. getValue must not be null here.
        if (info.getValue().equalsIgnoreCase(context.getString(R.string.denied))) {
            holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        } else {
            holder.value.setTextColor(ContextCompat.getColor(context, R.color.color_green));
        }
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createInfoViewHolder.
        bindInfo((DeviceInfoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInfoViewHolder(parent, viewType);
    }
}
