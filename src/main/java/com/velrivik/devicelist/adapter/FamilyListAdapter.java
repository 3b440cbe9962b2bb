/*
 * Binds families to list rows. The row whose id equals the current family id gets a selected name
 * and a visible check image. Calling `setCurrentFamilyId` rebinds every row, so the old and new
 * selections both refresh.
 */
package com.velrivik.devicelist.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.adapter.BaseRvAdapter;
import com.velrivik.base.utils.TranslateUtils;
import com.velrivik.bridedex.devicelist.R;
import com.bridedex.home.entity.TSFamily;

import java.util.List;

public class FamilyListAdapter extends BaseRvAdapter<TSFamily> {
    /**
     * With the empty default, no row is marked unless a family has an empty id.
     */
    private String mCurrentFamilyId = "";

    public FamilyListAdapter(Context context, List<TSFamily> list) {
        super(context, list);
    }

    public void setCurrentFamilyId(String currentFamilyId) {
        mCurrentFamilyId = currentFamilyId;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutViewId(int position) {
        return R.layout.device_list_item_family;
    }

    @Override
    public void convert(BaseRvHolder holder, TSFamily item, int position) {
        ImageView imageSelect = holder.getView(R.id.image_select);
        TextView textFamilyName = holder.getView(R.id.text_family_name);
        TextView textFamilyState = holder.getView(R.id.text_family_state);
        // `INVISIBLE` rather than `GONE` keeps the image's space, so names line up whether a row
        // is selected or not.
        if (this.mCurrentFamilyId.equals(data.get(position).getId())) {
            textFamilyName.setSelected(true);
            imageSelect.setVisibility(View.VISIBLE);
        } else {
            textFamilyName.setSelected(false);
            imageSelect.setVisibility(View.INVISIBLE);
        }
        textFamilyName.setText(TranslateUtils.parseString(context, data.get(position).getFamilyName()));
        // Flag 2 shows the waiting-to-join text. Every other flag sets empty text, which clears a
        // recycled row.
        textFamilyState.setText(data.get(position).getFlag() == 2 ? context.getString(R.string.user_wait_join) : "");
    }
}
