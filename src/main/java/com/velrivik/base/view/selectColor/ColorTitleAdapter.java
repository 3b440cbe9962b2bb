/*
 * Lists named colour groups, each row a title plus a five-column grid backed by its own
 * ColorListAdapter. currentColor and colorType are passed into each nested adapter at bind time,
 * and a colour tapped in any grid is forwarded to this adapter's listener. setCurrentColor rebinds
 * every row so all grids mark the new colour.
 */
package com.velrivik.base.view.selectColor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;

import java.util.ArrayList;
import java.util.List;

class ColorTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ColorItem> items = new ArrayList<>();
    private OnItemColorSelectListener listener;
    /**
     * Starts at 0 and is handed to every nested adapter as its item type.
     */
    private int colorType=0;  //0:RGB 1:色温颜色
    private int currentColor; //当前颜色

    public ColorTitleAdapter(Context context, List<ColorItem> items) {
        // Keeps the caller's list; rows follow its order and size.
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new TitleHolder(layoutInflater.inflate(R.layout.dialog_color_list_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorItem colorItem = items.get(position);
        // 绑定
        ((TitleHolder) holder).title.setText(colorItem.getName());
        // Each bind creates a fresh nested adapter holding currentColor, so a swatch checked by a
        // tap lasts only until the row is rebound.
        ColorListAdapter colorListAdapter=new ColorListAdapter(context, colorItem.getColors(),colorType);
        // Set before the adapter is attached, so the first bind already checks the matching
        // swatch; the grid shows five swatches per row.
        colorListAdapter.setCurrentColor(currentColor);
        ((TitleHolder) holder).recyclerView.setLayoutManager(new GridLayoutManager(context,5));
        ((TitleHolder) holder).recyclerView.setAdapter(colorListAdapter);
        // 点击
        colorListAdapter.setListener(new ColorListAdapter.OnItemColorSelectListener() {
            @Override
            public void onSelect(int color) {
                // The nested listener is always set here, so the tapped grid updates its own check
                // mark even when listener is null and the tap goes no further.
                if (listener != null) {
                    listener.onSelect(color);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemColorSelectListener listener) {
        this.listener = listener;
    }


    private class TitleHolder extends RecyclerView.ViewHolder {

        TextView title;
        RecyclerView recyclerView;
        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.tv_color_title);
            recyclerView=itemView.findViewById(R.id.recycler_color);
        }
    }

    public interface OnItemColorSelectListener {
        void onSelect(int color);
    }

    public void setCurrentColor(int currentColor) {
        // Does not call the listener; notifyDataSetChanged rebuilds each row's nested adapter with
        // the new value.
        this.currentColor = currentColor;
        notifyDataSetChanged();
    }
}
