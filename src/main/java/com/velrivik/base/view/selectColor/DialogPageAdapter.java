/*
 * Builds the pages of a colour-selection pager: a wheel page (colour or temperature), and in the
 * RGB mode also a large-image picker, a list of named preset palettes and a grid of supplied
 * colours. viewType and isOnlyColorWheel decide getCount and which view instantiateItem builds for
 * each position, and currentColor preselects a value on the pages it builds. Callers set these
 * through setViewType, setOnColorWheel, setColors and setCurrentColor; only the first two send a
 * change notice, so the others should be called before pages are built. Each built page reports
 * picks to the single OnOperateListener as onSelectColor, and the picker pages report clicks on
 * their root view as onClose.
 */
package com.velrivik.base.view.selectColor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.velrivik.base.R;
import com.velrivik.base.view.ColorPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DialogPageAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Selected value, with -1 meaning none. When viewType is 0 it is an ARGB colour; on the
     * temperature wheel (viewType 1) it is a percentage from 0 to 100. It is read only in
     * instantiateItem, so it affects only pages built after it is set.
     */
    private int currentColor = -1;
    /**
     * Drops the colour-grid page and lowers the page count by one. Only setOnColorWheel sets it
     * here, and nothing in this class clears it.
     */
    boolean isOnlyColorWheel = false;
    /**
     * 0 gives the four-page RGB layout. Any other value gives the short layout, whose first page
     * is the temperature wheel when the value is 1.
     */
    private int viewType = 0;
    private final List<Integer> colors = new ArrayList<>();
    private OnOperateListener listener;

    public DialogPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Example: viewType 0 without the flag gives page 0 wheel, 1 large image, 2 palettes and 3
        // grid; with the flag page 3 is dropped. Other types give the wheel plus the grid, or the
        // wheel alone.
        if (viewType == 0) {
            return isOnlyColorWheel ? 3 : 4;
        }
        return isOnlyColorWheel ? 1 : 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity match is
        // enough.
        return view == object;
    }

    /**
     * Position and viewType pick the page. The final branch serves position 3 in RGB mode and
     * position 1 otherwise, and it is reached only when isOnlyColorWheel is false, because
     * getCount leaves those positions out when the flag is set.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        if (position == 0) {//颜色轮或色温轮
            view = View.inflate(mContext, R.layout.layout_color_page1, null);
            ColorPickerView pickerView = view.findViewById(R.id.cp_color);

            pickerView.setViewType(viewType);

            if (viewType == 1) {
                pickerView.setBitmapTemp(R.drawable.color_002);
                // The range test keeps the sentinel and out-of-range values off the picker: 45
                // selects 45 percent, while -1 or 150 leave the picker at its default.
                if (currentColor > -1 && currentColor <= 100) {
                    pickerView.setSelectPercent(currentColor);
                }
            } else if (viewType == 0) {
                pickerView.setBitmapTemp(R.drawable.color_001);
                // -1 means there is nothing to preselect; any other int is handed to the picker as
                // an ARGB colour.
                if (currentColor != -1) {
                    pickerView.setSelectColor(currentColor);
                }
            }


            // The lambda reads the listener field when it fires, so a listener set after the page
            // was built still receives picks.
            pickerView.setOnColorBackListener(color -> {
                if (listener != null) {
                    listener.onSelectColor(color);
                }
            });

            // A click on the page's root view is reported as a close request.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose();
                }
            });

        } else if (viewType == 0 && (position == 1 || position == 2)) {
            if (position == 1) {
                view = View.inflate(mContext, R.layout.layout_color_page1, null);
                ColorPickerView pickerView = view.findViewById(R.id.cp_color);
                pickerView.setViewType(viewType);
                // Same picker layout as page 0, but with the large colour image and always in RGB
                // mode.
                pickerView.setBitmapTemp(R.drawable.color_big_002);
                if (currentColor != -1) {
                    pickerView.setSelectColor(currentColor);
                }
                pickerView.setOnColorBackListener(color -> {
                    if (listener != null) {
                        listener.onSelectColor(color);
                    }
                });
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClose();
                    }
                });
            } else {
                // The palette list is rebuilt from getLocalColor each time this page is
                // instantiated, so every creation allocates all 22 palettes afresh.
                ColorTitleAdapter adapter = new ColorTitleAdapter(mContext, getLocalColor());
                adapter.setCurrentColor(currentColor);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);

                view = View.inflate(mContext, R.layout.layout_color_page2, null);
                ((RecyclerView) view.findViewById(R.id.color_list)).setLayoutManager(manager);
                ((RecyclerView) view.findViewById(R.id.color_list)).addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Puts a dp8 gap below every row, including the last one.
                        outRect.bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp8);
                    }
                });
                ((RecyclerView) view.findViewById(R.id.color_list)).setAdapter(adapter);
                // Palette taps go straight to onSelectColor; this page has no close handler.
                adapter.setListener(color -> {
                    if (listener != null) {
                        listener.onSelectColor(color);
                    }
                });
            }
        } else {
            if (!isOnlyColorWheel) {
                // The grid is given the adapter's own colors list. This class sends no change
                // notice when setColors runs later, so the colours should be set before this page
                // is built.
                ColorListAdapter adapter = new ColorListAdapter(mContext, colors, viewType);
                adapter.setCurrentColor(currentColor);
                // Six colours per row.
                GridLayoutManager manager = new GridLayoutManager(mContext, 6);
                view = View.inflate(mContext, R.layout.layout_color_page3, null);
                ((RecyclerView) view.findViewById(R.id.color_list)).setLayoutManager(manager);
                ((RecyclerView) view.findViewById(R.id.color_list)).addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        outRect.bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp8);
                    }
                });
                ((RecyclerView) view.findViewById(R.id.color_list)).setAdapter(adapter);
                adapter.setListener(color -> {
                    if (listener != null) {
                        listener.onSelectColor(color);
                    }
                });
            }
        }
        // The same view is added to the container and returned as the key, and isViewFromObject
        // and destroyItem rely on that pairing.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    public void setListener(OnOperateListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, and null just empties it. No notice is sent,
     * so pages that already exist are not refreshed.
     */
    public void setColors(List<Integer> list) {
        colors.clear();
        if (list != null) {
            colors.addAll(list);
        }
    }

    public void setCurrentColor(int color) {
        currentColor = color;
    }

    /**
     * Notifies so that the pager reads getCount again for the new mode.
     */
    public void setViewType(int mType) {
        viewType = mType;
        notifyDataSetChanged();
    }

    /**
     * One-way switch: true sets the flag and notifies, while false changes nothing.
     */
    public void setOnColorWheel(boolean colorWheel) {
        if (colorWheel) {
            isOnlyColorWheel = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a fresh list of 22 named palettes with five colours each. Color.parseColor on
     * six-digit strings gives fully opaque colours. The inner lists come from Arrays.asList, so
     * their size is fixed.
     */
    public List<ColorItem> getLocalColor() {
        List<ColorItem> list = new ArrayList<>();

        ColorItem item1 = new ColorItem();
        item1.setName("Colorful");
        item1.setColors(Arrays.asList(
                Color.parseColor("#ffcc52"),
                Color.parseColor("#ff7439"),
                Color.parseColor("#ff4184"),
                Color.parseColor("#9256ff"),
                Color.parseColor("#5997ff")));
        list.add(item1);

        ColorItem item2 = new ColorItem();
        item2.setName("Surprised");
        item2.setColors(Arrays.asList(
                Color.parseColor("#7eff75"),
                Color.parseColor("#9afff8"),
                Color.parseColor("#f9fff9"),
                Color.parseColor("#ff8782"),
                Color.parseColor("#fffd61")));
        list.add(item2);

        ColorItem item3 = new ColorItem();
        item3.setName("Sweet");
        item3.setColors(Arrays.asList(
                Color.parseColor("#fd79ff"),
                Color.parseColor("#ff816e"),
                Color.parseColor("#ffa19f"),
                Color.parseColor("#ffb4a9"),
                Color.parseColor("#ffc5b6")));
        list.add(item3);

        ColorItem item4 = new ColorItem();
        item4.setName("Grief");
        item4.setColors(Arrays.asList(
                Color.parseColor("#4bb4ff"),
                Color.parseColor("#5ec8ff"),
                Color.parseColor("#7ee6ff"),
                Color.parseColor("#eff5ff"),
                Color.parseColor("#ff923c")));
        list.add(item4);

        ColorItem item5 = new ColorItem();
        item5.setName("Chasing");
        item5.setColors(Arrays.asList(
                Color.parseColor("#ffb2d7"),
                Color.parseColor("#9fff71"),
                Color.parseColor("#e7ffee"),
                Color.parseColor("#c2e8ff"),
                Color.parseColor("#e9d1ff")));
        list.add(item5);

        ColorItem item6 = new ColorItem();
        item6.setName("Fire");
        item6.setColors(Arrays.asList(
                Color.parseColor("#ff5b00"),
                Color.parseColor("#ff740b"),
                Color.parseColor("#ffa024"),
                Color.parseColor("#ffbd4c"),
                Color.parseColor("#ffdb33")));
        list.add(item6);

        ColorItem item7 = new ColorItem();
        item7.setName("Mysterious");
        item7.setColors(Arrays.asList(
                Color.parseColor("#7300ff"),
                Color.parseColor("#ca71ff"),
                Color.parseColor("#be98ff"),
                Color.parseColor("#b4d7ff"),
                Color.parseColor("#adfffd")));
        list.add(item7);

        ColorItem item8 = new ColorItem();
        item8.setName("Youth");
        item8.setColors(Arrays.asList(
                Color.parseColor("#67d6ff"),
                Color.parseColor("#ff70a6"),
                Color.parseColor("#ff9771"),
                Color.parseColor("#c4ff19"),
                Color.parseColor("#10d5ff")));
        list.add(item8);

        ColorItem item9 = new ColorItem();
        item9.setName("Ocean");
        item9.setColors(Arrays.asList(
                Color.parseColor("#00fff8"),
                Color.parseColor("#32fffc"),
                Color.parseColor("#57fff9"),
                Color.parseColor("#8ef7ff"),
                Color.parseColor("#c2fff9")));
        list.add(item9);

        ColorItem item10 = new ColorItem();
        item10.setName("Anger");
        item10.setColors(Arrays.asList(
                Color.parseColor("#ff7976"),
                Color.parseColor("#ff5b6d"),
                Color.parseColor("#ff3958"),
                Color.parseColor("#fd3842"),
                Color.parseColor("#ff0007")));
        list.add(item10);

        ColorItem item11 = new ColorItem();
        item11.setName("Combo");
        item11.setColors(Arrays.asList(
                Color.parseColor("#1a00ff"),
                Color.parseColor("#7e82ff"),
                Color.parseColor("#ffc019"),
                Color.parseColor("#ff8f00"),
                Color.parseColor("#ff5000")));
        list.add(item11);

        ColorItem item12 = new ColorItem();
        item12.setName("Energetic");
        item12.setColors(Arrays.asList(
                Color.parseColor("#ff74c5"),
                Color.parseColor("#fffb19"),
                Color.parseColor("#9ffe58"),
                Color.parseColor("#71e2ff"),
                Color.parseColor("#cc93fe")));
        list.add(item12);

        ColorItem item13 = new ColorItem();
        item13.setName("Dynamic");
        item13.setColors(Arrays.asList(
                Color.parseColor("#fe9f1f"),
                Color.parseColor("#ff6029"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#d2fffc"),
                Color.parseColor("#39ffeb")));
        list.add(item13);

        ColorItem item14 = new ColorItem();
        item14.setName("Combination");
        item14.setColors(Arrays.asList(
                Color.parseColor("#a819ff"),
                Color.parseColor("#ffffff"),
                Color.parseColor("#24ffeb"),
                Color.parseColor("#fe1950"),
                Color.parseColor("#febb2c")));
        list.add(item14);

        ColorItem item15 = new ColorItem();
        item15.setName("Sequential");
        item15.setColors(Arrays.asList(
                Color.parseColor("#ffe11b"),
                Color.parseColor("#ff5963"),
                Color.parseColor("#ffffed"),
                Color.parseColor("#71ff7f"),
                Color.parseColor("#34a6ff")));
        list.add(item15);

        ColorItem item16 = new ColorItem();
        item16.setName("Rainbow");
        item16.setColors(Arrays.asList(
                Color.parseColor("#ffc700"),
                Color.parseColor("#2bff91"),
                Color.parseColor("#0871ff"),
                Color.parseColor("#fe23c8"),
                Color.parseColor("#ba43ff")));
        list.add(item16);

        ColorItem item17 = new ColorItem();
        item17.setName("Movie");
        item17.setColors(Arrays.asList(
                Color.parseColor("#ffffff"),
                Color.parseColor("#ff5a81"),
                Color.parseColor("#fffae4"),
                Color.parseColor("#a8fff7"),
                Color.parseColor("#186cff")));
        list.add(item17);

        ColorItem item18 = new ColorItem();
        item18.setName("Forest");
        item18.setColors(Arrays.asList(
                Color.parseColor("#00ffb5"),
                Color.parseColor("#82ff4b"),
                Color.parseColor("#e7ff14"),
                Color.parseColor("#ffff00"),
                Color.parseColor("#feff33")));
        list.add(item18);

        ColorItem item19 = new ColorItem();
        item19.setName("Calm");
        item19.setColors(Arrays.asList(
                Color.parseColor("#c8ffe8"),
                Color.parseColor("#73ff26"),
                Color.parseColor("#c9ff18"),
                Color.parseColor("#94bbff"),
                Color.parseColor("#ff680d")));
        list.add(item19);

        ColorItem item20 = new ColorItem();
        item20.setName("Dream");
        item20.setColors(Arrays.asList(
                Color.parseColor("#5ffffd"),
                Color.parseColor("#ffad18"),
                Color.parseColor("#ff7b7a"),
                Color.parseColor("#d986ff"),
                Color.parseColor("#9335ff")));
        list.add(item20);

        ColorItem item21 = new ColorItem();
        item21.setName("Raindrop");
        item21.setColors(Arrays.asList(
                Color.parseColor("#98dfff"),
                Color.parseColor("#21d2ff"),
                Color.parseColor("#1e1fff"),
                Color.parseColor("#ffb713"),
                Color.parseColor("#ff8400")));
        list.add(item21);

        ColorItem item22 = new ColorItem();
        item22.setName("Lightning");
        item22.setColors(Arrays.asList(
                Color.parseColor("#aac2fe"),
                Color.parseColor("#c2d4ff"),
                Color.parseColor("#ccdcff"),
                Color.parseColor("#dce6ff"),
                Color.parseColor("#f2f6ff")));
        list.add(item22);

        return list;
    }

    /**
     * Callback for the owner of the pager. The pages built here call onClose and onSelectColor.
     */
    public interface OnOperateListener {
        void onShowPage(int page);

        void onClose();

        void onSelectColor(int color);
    }
}
