/*
 * Builds the vlayout LayoutHelper objects that the home page adapters return from
 * onCreateLayoutHelper. There are single-column linear rows and multi-column grids, and their gaps
 * and margins are given in dp and converted through dpToPx. Several builders read AppStyleHelper's
 * version string and space items differently for "V1" or "V2", so the result depends on the style
 * in force when the helper is created. The adaptive grid can also take a DelegateAdapter and ask
 * it for each position's view type to decide which items span the whole row.
 */
package com.melsadex.join.homed.mobile.homepage;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.melsadex.join.homed.style.AppStyleHelper;
import com.melsadex.join.mobile.application.MobileApplication;

public class HomepageLayouts {
    /**
     * 创建应用于单行布局的 LayoutHelper
     *
     * @return 对应单行布局的 LayoutHelper
     */
    public static LinearLayoutHelper createSingleRowLayout() {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        // 类型为 1列
        helper.setItemCount(1);
        return helper;
    }

    /**
     * 创建应用于单行布局的 LayoutHelper
     *
     * @param withTopMargin 是否需要顶部边距
     * @return 对应单行布局的 LayoutHelper
     */
    public static LinearLayoutHelper createSingleRowLayout(boolean withTopMargin) {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        // 类型为 1列
        helper.setItemCount(1);
        if (withTopMargin) {
            // 上边距
            helper.setMarginTop(dpToPx(10));
        }
        return helper;
    }

    /**
     * 创建应用于单行填充内容布局的 LayoutHelper
     *
     * @return 对应单行布局的 LayoutHelper
     */
    public static LinearLayoutHelper createPaddedLayout() {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        // 类型为 1列
        helper.setItemCount(1);
        // Side margins are added only when the style version is "V1", compared case-insensitively;
        // the 5dp bottom margin applies in every style.
        if("V1".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
            // 左右边距
            helper.setMarginLeft(dpToPx(10));
            helper.setMarginRight(dpToPx(10));
        }
        // 下边距
        helper.setMarginBottom(dpToPx(5));
        return helper;
    }
    public static LinearLayoutHelper createPaddedLayout(boolean withTopMargin) {
        LinearLayoutHelper helper = new LinearLayoutHelper();
        // 类型为 1列
        helper.setItemCount(1);
        // In "V1" this variant also sets an 8dp bottom margin and an 8dp divider between items; in
        // other versions it sets no bottom margin at all, unlike the no-argument form.
        if("V1".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
            // 左右边距
            helper.setMarginLeft(dpToPx(10));
            helper.setMarginRight(dpToPx(10));
            helper.setMarginBottom(dpToPx(8));
            helper.setDividerHeight(dpToPx(8));
        }
        if (withTopMargin) {
            // 上边距
            helper.setMarginTop(dpToPx(10));
        }
        return helper;
    }

    /**
     * 这里创建默认的四列布局
     * 水平与垂直边距均为 8dp
     *
     * @return 一个网格布局
     */
    public static GridLayoutHelper createGridLayout() {
        GridLayoutHelper gridHelper = new GridLayoutHelper(4);
        gridHelper.setHGap(dpToPx(8));
        gridHelper.setVGap(dpToPx(8));
        gridHelper.setMargin(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        gridHelper.setAutoExpand(false);
        return gridHelper;
    }

    /**
     * 创建指定列数的网格布局
     *
     * @return 一个网格布局
     */
    public static GridLayoutHelper createAdaptiveGridLayout(final DelegateAdapter adapter, final int spanCount, boolean withTopMargin) {
        GridLayoutHelper gridHelper = new GridLayoutHelper(spanCount);
        // Style "V2" gets 1dp gaps and no side or bottom margins. Any other version, not only
        // "V1", takes the else branch: 8dp horizontal gaps, 6dp vertical gaps for three columns or
        // 10dp otherwise, 10dp side margins and an 8dp bottom margin.
        if ("V2".equalsIgnoreCase(AppStyleHelper.getInstance().getVersion())) {
            gridHelper.setHGap(dpToPx(1));
            gridHelper.setVGap(dpToPx(1));
        }else {
            // 水平间隔
            if (spanCount == 3) {
                gridHelper.setHGap(dpToPx(8));
                // 垂直间隔
                gridHelper.setVGap(dpToPx(6));
            } else {
                gridHelper.setHGap(dpToPx(8));
                // 垂直间隔
                gridHelper.setVGap(dpToPx(10));
            }
            // 左右边距
            gridHelper.setMarginLeft(dpToPx(10));
            gridHelper.setMarginRight(dpToPx(10));
            // 下边距
            gridHelper.setMarginBottom(dpToPx(8));
        }
        if (withTopMargin) {
            // 上边距
            gridHelper.setMarginTop(dpToPx(10));
        }

        gridHelper.setAutoExpand(false);
        // Without an adapter no SpanSizeLookup is set here, so the helper keeps its default span
        // lookup.
        if (adapter != null) {
            gridHelper.setSpanSizeLookup(new GridLayoutHelper.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean matchParent = false;
                    // 以下视图类型占满整行，其余占一列
                    int type = adapter.getItemViewType(position);
                    switch (type) {
                        case 10013:
                        case 10015:
                        case 10021:
                        case 10026:
                            matchParent = true;
                            break;
                        default:
                            break;
                    }
                    // Example: with spanCount 3, an item of type 10026 returns 3 and fills its
                    // row, while an item of any other unlisted type returns 1 and shares the row
                    // with two others.
                    return matchParent ? spanCount : 1;
                }
            });
        }
        return gridHelper;
    }

    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(int dp) {
        // Density comes from the application's resources, so MobileApplication.instance must
        // already be set when any builder here runs.
        float density = MobileApplication.instance.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 1dp at density 1.5 gives 1.5 + 0.5 =
        // 2.0, so 2 pixels instead of the truncated 1.
        return (int) (dp * density + 0.5f);
    }
}
