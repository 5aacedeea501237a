/*
 * Shows a picture and message, a recommended-products list, and a button that opens the home
 * section through the app's scheme launcher. The view is inflated once and cached in rootView. The
 * type given through setType decides, during that first inflation, whether the default picture and
 * text are swapped for the favourites version.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.List;

public class OrderNoFragment extends BaseFragment {
    private View rootView;

    private ImageView photoView;
    private TextView descView;
    private TextView nextView;
    private GeneralRecommendView recommendView;
    private String type;

    /**
     * Must be called before the view is first created. initViews reads the value only once, so a
     * later call changes nothing on screen.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the cached view is reused, initViews and loadRecommend run only on the first
        // onCreateView, not each time the fragment's view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_my_order_no, null);
            initViews();
            loadRecommend();
        }
        return rootView;
    }

    private void loadRecommend() {
        HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> datas) {
                // Writes straight into recommendView, which is already assigned because initViews
                // runs before loadRecommend.
                recommendView.setData(datas);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void initViews() {
        recommendView = (GeneralRecommendView) rootView.findViewById(R.id.grv_order_details);
        recommendView.setType(0);
        photoView = (ImageView) rootView.findViewById(R.id.iv_order_no_photo);
        descView = (TextView) rootView.findViewById(R.id.tv_order_no_desc);
        nextView = (TextView) rootView.findViewById(R.id.tv_order_no_next);

        nextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                String urlStr = SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=" + "home" + "&index=1";
                SchemeLauncher.open(OrderNoFragment.this.rootView.getContext(), urlStr);
            }
        });
        // Only the exact type "收藏" resizes the picture to 43 by 41 dp, converted to pixels for the
        // screen, and swaps in the favourites image and message. Any other type, or null, keeps
        // the layout's defaults.
        if ("收藏".equals(type)) {
            ViewGroup.LayoutParams lp = photoView.getLayoutParams();
            lp.width = ScreenUtils.dp2px(ApplicationEntrance.getContext(), 43.0F);
            lp.height = ScreenUtils.dp2px(ApplicationEntrance.getContext(), 41.0F);
            photoView.setLayoutParams(lp);
            photoView.setImageResource(R.mipmap.my_collect);
            descView.setText("好像木有收藏记录哦");

        }
    }
}
