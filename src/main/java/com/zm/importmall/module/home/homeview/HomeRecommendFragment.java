/*
 * Builds the home recommendation page once per fragment instance and fills its sections from
 * asynchronous network callbacks. onCreateView inflates the layout only while rootView is null. It
 * wires every list, grid and image in initViews, then starts independent requests: product columns
 * 3, 4 and 6, guide labels 1, 2 and 3, the bargain list and the version check. Each success
 * callback clears and refills the list object its adapter was built on, so adapters and click
 * handlers keep reading the same lists. Pull-to-refresh repeats those loads after a one-second
 * delay, leaving out the version check. A newer server version leads through
 * checkInstallPermission to the update dialog, possibly by way of a settings screen and
 * onActivityResult.
 */
package com.zm.importmall.module.home.homeview;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.banner.VpBanner;
import com.zm.importmall.auxiliary.widget.dialog.UpdateDialog;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.BargainRecommendedView;
import com.zm.importmall.auxiliary.widget.ui.MyRecyclerView;
import com.zm.importmall.module.classify.CommonClassifyActivity;
import com.zm.importmall.module.home.HomeCommunityActivity;
import com.zm.importmall.module.home.Top10Utils.CardLayoutInit;
import com.zm.importmall.module.home.Top10Utils.OverLayCardLayoutManager;
import com.zm.importmall.module.home.Top10Utils.RenRenCallback;
import com.zm.importmall.module.home.adapter.HomeClassifyAdapter;
import com.zm.importmall.module.home.adapter.HomeRecommendNewGoodsAdapter;
import com.zm.importmall.module.home.adapter.HomeRecommendSaleAdapter;
import com.zm.importmall.module.home.adapter.HomeRecommendTop10Adapter;
import com.zm.importmall.module.home.adapter.HomeSchoolAdapter;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.api.HomeListBinder;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity2;
import com.zm.importmall.module.trade.GoodsDetail;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment {

    /**
     * Cached inflated view; once it is non-null, onCreateView returns it as is and skips initViews
     * and the initial loads when the fragment's view is recreated.
     */
    private View rootView;
    private SmartRefreshLayout refreshLayout;

    private VpBanner banner;

    private RecyclerView saleRecyclerView;
    private HomeRecommendSaleAdapter saleAdapter;
    /**
     * These lists are given to their adapters at construction and are afterwards only cleared and
     * refilled in place; assigning a new list to a field would leave the adapter showing the old
     * one.
     */
    private List<HomeCommonAPIEntity2> saleData = new ArrayList<>();

    private RecyclerView newGoodsRecyclerView;
    private HomeRecommendNewGoodsAdapter newGoodsAdapter;
    private List<HomeCommonAPIEntity> newGoodsData = new ArrayList<>();

    private MyRecyclerView top10RecyclerView;
    /**
     * Unlike the other lists, this one is created in initViews, so it is null until onCreateView
     * has run once.
     */
    private List<HomeCommonAPIEntity> top10Data;
    private HomeRecommendTop10Adapter top10Adapter;

    private ImageView teaseClassmateImage;

    private GridView schoolGridView;
    private HomeSchoolAdapter schoolAdapter;
    private List<HomeCommonAPIEntity2> schoolData = new ArrayList<>();

    private GridView classifyGridView;
    private HomeClassifyAdapter classifyAdapter;
    private List<HomeCommonAPIEntity2> classifyData = new ArrayList<>();

    private BargainRecommendedView bargainView;
    /**
     * The update fields below are filled from the version response and handed unchanged to
     * UpdateDialog.
     */
    private String updateUrl;
    private int updateFlag;
    private String updateRemark;

    /**
     * -1 means no server version code has been read; it is treated as 0 when compared.
     */
    private int versionCode = -1;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
             rootView = inflater.inflate(R.layout.fragment_home_recommend, null);

            initViews();

            // The login screen is opened on top, but the loads below still start at once without
            // waiting for a login.
            if (!UserStorage.isLoggedIn()){
                startActivity(new Intent(rootView.getContext(), ActivityLogin.class));
            }

            // 加载首页商品
            loadHomeData(3);
            loadHomeData(4);
            loadHomeData(6);

            // 加载分类商品（校园派、校园生活、热门分类）
            loadClassifyData(1);
            loadClassifyData(2);
            loadClassifyData(3);

            loadBargainData();

            // The version check runs only on first creation; the refresh listener does not repeat
            // it.
            loadVersionInfo();
        }
        return rootView;
    }
    private void loadVersionInfo() {
        // 创建一个FormBody.Builder
        FormBody formBody = new FormBody.Builder()
                .build();
        // Posts an empty form. The response must hold a data object with versionCode, isUpdate,
        // url and remark; a missing key throws JSONException, which is caught below, so no dialog
        // appears.
        HttpClient.getInstance().post(ApiUrls.VERSION_URL, formBody, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    if (jsonObject != null) {
                        versionCode = jsonObject.getInt("versionCode");
                        updateFlag = jsonObject.getInt("isUpdate");
                        updateUrl = jsonObject.getString("url");
                        updateRemark = jsonObject.getString("remark");
                    }

                    // Example: installed code 12 against server code 13 goes on to the permission
                    // check, while 13 against 13 does nothing.
                    int localVersionCode = Integer.valueOf(ScreenUtils.getVersionCode(rootView.getContext()));
                    // A code still at -1 counts as 0, so it cannot exceed a real installed version
                    // code.
                    int onlineVersionCode = versionCode > -1 ? versionCode : 0;

                    // A fragment no longer attached has no activity to ask from.
                    if (localVersionCode < onlineVersionCode && isAdded()) {
                        checkInstallPermission();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                ToastUtils.showToast(errorMessage);
            }
        });
    }

    /**
     *  检查安装权限
     */
    private void checkInstallPermission() {
        // From Android O (API 26), installing an APK needs the per-app unknown-sources permission,
        // so it is checked first; older versions go straight to the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstallPermission = getActivity().getPackageManager().canRequestPackageInstalls();
            if (canInstallPermission) {
                showUpdateDialog();
            } else {
                Uri packageUri = Uri.parse("package:"+getActivity().getPackageName());
                Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        packageUri);
                // Request code 1 is matched in onActivityResult to resume the update after the
                // user returns from the settings screen.
                startActivityForResult(permissionIntent, 1);
            }
        } else {
            showUpdateDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with request code 1 shows the dialog; any other result shows
        // nothing.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            //安装权限允许成功
            showUpdateDialog();
        }
    }

    /**
     * 显示更新
     */
    private void showUpdateDialog() {
        // Reads the fields set by loadVersionInfo, so it must only run after a version response
        // has been parsed; the version code is passed as a string.
        UpdateDialog updateDialog = new UpdateDialog(rootView.getContext(), updateFlag, updateRemark,
                updateUrl, versionCode+"");
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.showIfNeeded();
    }

    /**
     * Every lookup goes through rootView, so this must run after inflation. It also fixes which
     * list object each adapter and click handler uses.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        banner = rootView.findViewById(R.id.home_banner_vp);

        saleAdapter = new HomeRecommendSaleAdapter(rootView.getContext(), saleData, R.layout.home_recommend_sale_item);
        saleRecyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_home_recommend_sale);
        HomeListBinder.setupHorizontalList(rootView, saleRecyclerView, saleAdapter);
        // The whole sale list is sent with the tapped index under the campus-life title, so
        // CommonClassifyActivity receives the full set instead of one item.
        saleAdapter.setRecyclerOnIntemClickListener((itemView, clickPosition) -> {
            Intent intent = new Intent(rootView.getContext(), CommonClassifyActivity.class);
            intent.putExtra("TITLE", "校园生活");
            intent.putExtra("CLICK", clickPosition);
            intent.putExtra("DATA", (Serializable) saleData);
            startActivity(intent);
        });

        newGoodsAdapter = new HomeRecommendNewGoodsAdapter(rootView.getContext(), newGoodsData, R.layout.home_recommend_new_goods_item);
        newGoodsAdapter.setMode(1);
        newGoodsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_home_recommend_new);
        HomeListBinder.setupVerticalList(rootView, newGoodsRecyclerView, newGoodsAdapter);
        newGoodsAdapter.setRecyclerOnIntemClickListener((itemView, clickPosition) -> {
            Intent intent = new Intent(rootView.getContext(), GoodsDetail.class);
            // The click position indexes newGoodsData directly, which matches the rows because the
            // adapter holds the same list.
            intent.putExtra("productId", newGoodsData.get(clickPosition).productId);
            rootView.getContext().startActivity(intent);
        });

        top10RecyclerView = (MyRecyclerView) rootView.findViewById(R.id.rlv_home_recommend_top10);
        top10Data = new ArrayList<>();
        top10Adapter = new HomeRecommendTop10Adapter(getContext(),top10Data,R.layout.fragment_home_recommend_top10_item);
        top10RecyclerView.setAdapter(top10Adapter);
        top10RecyclerView.setItemAnimator( new DefaultItemAnimator());

        CardLayoutInit.init();//卡片功能模块初始化
        // CardLayoutInit.init runs first. RenRenCallback then gets the same RecyclerView, adapter
        // and list as the Top10 section, and the one ItemTouchHelper goes both into
        // OverLayCardLayoutManager and to attachToRecyclerView.
        RenRenCallback callback = new RenRenCallback<HomeCommonAPIEntity>(top10RecyclerView, top10Adapter, top10Data);
        final ItemTouchHelper helper = new ItemTouchHelper(callback);//callback：ItemTouchHelper.Callback的自定义子类
        top10RecyclerView.setLayoutManager(new OverLayCardLayoutManager(top10RecyclerView, helper));//布局管理器
        helper.attachToRecyclerView(top10RecyclerView);
        top10Adapter.setRecyclerOnIntemClickListener((itemView, clickPosition) -> {
            Intent intent = new Intent(rootView.getContext(), GoodsDetail.class);
            intent.putExtra("productId", top10Data.get(clickPosition).productId);
            rootView.getContext().startActivity(intent);
        });

        teaseClassmateImage = rootView.findViewById(R.id.home_recommend_tease_classmate);
        // Sizes the image from a 375-wide design: width is 345/375 and height 145/375 of the
        // screen width, multiplied before integer division. For example, a 1080 px screen gives
        // 993 x 417 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(rootView.getContext()) * 345 / 375, ScreenUtils.getScreenWidth(rootView.getContext()) * 145 / 375);
        // getDimension returns pixels as a float, which is truncated to int for the margin.
        layoutParams.topMargin = (int) rootView.getContext().getResources().getDimension(R.dimen.dimen_14dp);
        layoutParams.bottomMargin = (int) rootView.getContext().getResources().getDimension(R.dimen.dimen_18dp);
        teaseClassmateImage.setLayoutParams(layoutParams);
        teaseClassmateImage.setOnClickListener(teaseClickListener);

        schoolGridView = rootView.findViewById(R.id.home_recommend_school_gv);
        schoolAdapter = new HomeSchoolAdapter(rootView.getContext(), schoolData, R.layout.home_recommend_school_item);
        schoolGridView.setAdapter(schoolAdapter);
        // Same pattern as the sale list: the full school list and the tapped position go to
        // CommonClassifyActivity under the campus-party title.
        schoolGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(rootView.getContext(), CommonClassifyActivity.class);
            intent.putExtra("TITLE", "校园派");
            intent.putExtra("CLICK", position);
            intent.putExtra("DATA", (Serializable) schoolData);
            startActivity(intent);
        });

        classifyGridView = rootView.findViewById(R.id.home_recommend_classify_gv);
        classifyAdapter = new HomeClassifyAdapter(rootView.getContext(), classifyData, R.layout.home_recommend_classify_item);
        classifyGridView.setAdapter(classifyAdapter);
        classifyGridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(rootView.getContext(), CommonClassifyActivity.class);
            intent.putExtra("TITLE", "热门分类");
            intent.putExtra("CLICK", position);
            intent.putExtra("DATA", (Serializable) classifyData);
            startActivity(intent);
        });

        // Filled only through loadBargainData; no list field keeps its data.
        bargainView = rootView.findViewById(R.id.home_recommend_brv);

    }

    /**
     * Both callbacks defer their work by 1000 ms on the root view. Refresh reloads the banner and
     * all sections, then ends the refresh animation right after starting the requests, not when
     * they finish. Load-more fetches nothing and only ends its animation.
     */
    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        banner.getBannerData();
                        // 加载首页商品
                        loadHomeData(3);
                        loadHomeData(4);
                        loadHomeData(6);

                        // 加载分类商品（校园派、校园生活、热门分类）
                        loadClassifyData(1);
                        loadClassifyData(2);
                        loadClassifyData(3);

                        loadBargainData();
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);

            }
        };
    }

    /**
     * Assigned when the fragment is constructed, so it already exists when initViews attaches it;
     * only the tease image id opens the community screen.
     */
    private View.OnClickListener teaseClickListener = v -> {
        switch (v.getId()){
            case R.id.home_recommend_tease_classmate:
                startActivity(new Intent(rootView.getContext(), HomeCommunityActivity.class));
                break;
        }
    };

    // 调戏同学图片、Top10、新品
    private void loadHomeData(final int type) {
        // The callback branches on the captured type: 3 sets the tease image, 4 fills the Top10
        // cards and 6 the new-goods list. Any other type is ignored.
        HomeApi.getColumnProducts(type, new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> dataList) {
                // Type 3 reads only the first item, and an empty list leaves the image as it is.
                if (type == 3 && dataList.size() > 0){
                    // 使用第一条数据的图片
                    ImageLoader.loadRoundImage(dataList.get(0).picture, teaseClassmateImage, 4);
                }else if (type == 4){
                    // Clearing before adding replaces the data, so repeated refreshes do not pile
                    // up duplicates.
                    top10Data.clear();
                    top10Data.addAll(dataList);
                    top10Adapter.notifyDataSetChanged();
                }else if (type == 6){
                    newGoodsData.clear();
                    newGoodsData.addAll(dataList);
                    newGoodsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    // 校园派、校园生活、热门分类
    private void loadClassifyData(final int type) {
        // The callback branches on the captured label type: 1 fills the school grid, 2 the
        // horizontal sale list and 3 the hot-classify grid.
        HomeApi.getGuideLabels(type, new HomeApi.GuideLabelCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity2> dataList) {
                if (type == 1){
                    schoolData.clear();
                    schoolData.addAll(dataList);
                    schoolAdapter.notifyDataSetChanged();
                }else if (type == 2){
                    saleData.clear();
                    saleData.addAll(dataList);

                    // Item width stays 0 for an empty list, which also keeps the division below
                    // from dividing by zero, and it stays 0 while the fragment has no context.
                    // More than four items get 2/9 of the screen width each; otherwise the screen
                    // is split evenly. For example, on 1080 px, 6 items give 1080/9*2 = 240 and 3
                    // items give 360.
                    int itemWidth = 0;
                    if (saleData.size() > 0){

                        if (getContext() != null)
                            itemWidth = ScreenUtils.getScreenWidth(rootView.getContext());

                        if (saleData.size() > 4){
                            itemWidth = itemWidth / 9 * 2;
                        }else {
                            itemWidth = itemWidth / saleData.size();
                        }
                    }

                    // The width is set before notifying so that rebinding uses the new value.
                    saleAdapter.setItemWidth(itemWidth);
                    saleAdapter.notifyDataSetChanged();
                }else if (type == 3){
                    classifyData.clear();
                    classifyData.addAll(dataList);
                    classifyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    // 超值推荐
    private void loadBargainData() {
        HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> dataList) {
                // The received list is passed straight to the view together with 0.
                bargainView.setData(dataList, 0);
            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
