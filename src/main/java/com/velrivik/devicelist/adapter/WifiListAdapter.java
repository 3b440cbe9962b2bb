/*
 * Shows scanned Wi-Fi access points. Each row shows a check mark for the selected SSID, a lock for
 * networks with a password, and one of three signal icons chosen from RSSI. `refresh` and
 * `replaceData` differ only in how they treat empty input. Row clicks are forwarded with their
 * position to an optional listener.
 */
package com.velrivik.devicelist.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.utils.CommonUtil;
import com.velrivik.bridedex.devicelist.R;
import com.bridedex.tcp.tcp.entity.ApWifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.MyViewHolder> {
    private List<ApWifiInfo> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Matched to rows by SSID text, not by object identity.
     */
    private ApWifiInfo mSelect;

    /**
     * A null or empty list clears the adapter, unlike replaceData().
     */
    public void refresh(List<ApWifiInfo> list) {
        mList.clear();
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and the old entries stay.
     */
    public void replaceData(List<ApWifiInfo> list) {
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setSelect(ApWifiInfo select) {
        mSelect = select;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's `layout_*` attributes from XML are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.net_item_wifi_list, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ApWifiInfo item = mList.get(position);
        // Both SSIDs must be non-empty, so two entries with empty SSIDs never count as a match.
        if (mSelect != null && !TextUtils.isEmpty(mSelect.getSsid()) && !TextUtils.isEmpty(item.getSsid()) && item.getSsid().equals(mSelect.getSsid())) {
            holder.mImageSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mImageSelect.setVisibility(View.GONE);
        }
        if (item.isEmptyPassword()) {
            holder.mImageWifiLock.setVisibility(View.GONE);
        } else {
            holder.mImageWifiLock.setVisibility(View.VISIBLE);
        }
        holder.mTextSsid.setText(CommonUtil.ssidToString(item.getSsid()));
        // Example: -52 and above show `add_wifi_3`; -60 and -75 show `add_wifi_2`; -76 and below
        // show `add_wifi_1`.
        if (item.getRssi() >= -52) {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_3);
        } else if (-52 > item.getRssi() && item.getRssi() >= -75) {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_2);
        } else {
            holder.mImageWifiSignal.setImageResource(R.drawable.add_wifi_1);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the internal list itself, so changes made through it skip the `notify` calls.
     */
    public List<ApWifiInfo> getList() {
        return mList;
    }

    /**
     * Non-static, so it can read the adapter's listener field.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageSelect;
        private TextView mTextSsid;
        private ImageView mImageWifiLock;
        private ImageView mImageWifiSignal;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageSelect = itemView.findViewById(R.id.image_select);
            mTextSsid = itemView.findViewById(R.id.text_ssid);
            mImageWifiLock = itemView.findViewById(R.id.image_wifi_lock);
            mImageWifiSignal = itemView.findViewById(R.id.image_wifi_signal);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set later also applies to
                    // holders already created.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, getPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
