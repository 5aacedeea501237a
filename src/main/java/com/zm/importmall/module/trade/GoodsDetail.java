/*
 * Shows a single product. It reads a product id from the launching intent and builds the banner,
 * price, rule and web-content views. It then posts the id to the product info endpoint and fills
 * those views from the JSON reply. The reply also yields the purchase directions: one single-buyer
 * option and a list of group options, from which the largest group is preselected. Click handlers
 * read the shared goodsDetail, oneBuyDirection and moreBuyDirection fields, so most actions do
 * nothing until the reply has arrived. Choosing a direction opens GoodsBuyPop over a dimmed
 * window; confirming moves to order submission, or to login when no user is logged in.
 */
package com.zm.importmall.module.trade;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.config.AppUtils;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.community.CollectApi;
import com.zm.importmall.auxiliary.utils.FileUtils;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.banner.Banner;
import com.zm.importmall.auxiliary.widget.dialog.InvitationFriendDialog;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.home.adapter.AutoFlingBannerAdapter;
import com.zm.importmall.module.home.api.HomeRouter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.trade.entity.BuyDirectionEntity;
import com.zm.importmall.module.trade.entity.GoodsDetailEntity;
import com.zm.importmall.module.trade.utils.GoodsBuyPop;
import com.zm.importmall.module.trade.utils.PeopleSelectPop;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetail extends BaseActivity {

    /**
     * 广告轮播
     */
    private Banner banner;

    /**
     * 广告数据
     */
    private List<HomeCommonAPIEntity> bannerItems = new ArrayList<>();

    /**
     * 轮播adapter
     */
    private AutoFlingBannerAdapter bannerAdapter;

    /**
     * 商品名称
     */
    private TextView introduceText;

    /**
     * 商品新价格
     */
    private TextView newPriceText;

    /**
     * 商品老价格
     */
    private TextView oldPriceText;

    /**
     * 商品规则
     */
    private TextView ruleText;

    /**
     * 详情
     */
    private WebView webView;

    /**
     * Shows the favorite state; its icon is set from goodsDetail.isCollect after loading and again
     * after each successful toggle.
     */
    private ImageView collectImage;

    /**
     * 产品详情
     */
    private GoodsDetailEntity goodsDetail;

    /**
     * 购买选项
     */
    private GoodsBuyPop goodsBuyPop;

    /**
     * 人数选择弹框
     */
    private PeopleSelectPop peopleSelectPop;

    /**
     * 一次性购买类型
     */
    private BuyDirectionEntity oneBuyDirection = new BuyDirectionEntity();

    /**
     * Price on the single-buyer button; it always shows the full discount price, not a per-person
     * share.
     */
    private TextView oneBuyPriceText;

    /**
     * 拼团层价格
     */
    private TextView moreBuyPriceText;

    /**
     * 人团数说明
     */
    private TextView moreBuyText;

    /**
     * 团购选中人数
     */
    private BuyDirectionEntity moreBuyDirection;

    /**
     * 团购人数集合
     */
    private List<BuyDirectionEntity> buyDirections = new ArrayList<>();

    /**
     * 拼团选择层
     */
    private LinearLayout moreBuySelectLayout;

    /**
     * 一次性购买层
     */
    private LinearLayout oneBuyLayout;

    /**
     * 获取最大人数
     */
    private int maxBuyerNum = 0;

    /**
     * 拼团层
     */
    private LinearLayout buyLayout;

    /**
     * Scrolled back to its top by the to-top button.
     */
    private ScrollView scrollView;

    /**
     * 产品id
     */
    private int productId;

    /**
     * 拼团价格名称
     */
    private TextView moreBuyPriceNameText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_goods_detial);
        // loadFromIntent does all further setup, so nothing beyond the inflated layout exists
        // until it runs.
        loadFromIntent(getIntent());
    }

    /**
     * intent 传值
     */
    private void loadFromIntent(Intent intent) {
        if (intent != null) {
            try {
                // The id may arrive as a String extra or as an int extra, and the String form wins
                // when present, e.g. "12" becomes 12; a non-numeric string throws here and the
                // catch below skips all remaining setup.
                String productIdNum = intent.getStringExtra("productId");
                if (productIdNum == null) {
                    // Falls back to the int extra, defaulting to 0 when neither form is present.
                    productId = getIntent().getIntExtra("productId", 0);
                } else {
                    productId = Integer.parseInt(productIdNum);
                }
                // Views must be bound before the request is sent, because the response callback
                // writes straight into them.
                initViews();
                // This sends the product info request whose callback fills the screen.
                loadGoodsDetail();
                // Both pops are used only from click handlers, so they exist before any user
                // action can reach them.
                setupPeopleSelectPop();
                setupBuyPop();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取数据
     */
    private void loadGoodsDetail() {
        // The request body carries only the product id, as a string.
        FormBody param = new FormBody.Builder()
                .add("productId", productId + "")
                .build();
        // goodsDetail stays null until a reply is parsed here, which is why the click handlers
        // check it before acting.
        HttpClient.getInstance().post(ApiUrls.PRODUCT_INFO_URL, param, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");
                    // A fresh entity replaces any earlier one on each successful reply.
                    goodsDetail = new GoodsDetailEntity();
                    if (!data.isNull("banners")) {
                        JSONArray bannerArray = data.getJSONArray("banners");
                        // An empty banner array leaves the adapter and bannerItems untouched, and
                        // goodsDetail.banners stays unset on the new entity.
                        if (data.getJSONArray("banners").length() > 0) {
                            bannerItems.clear();
                            goodsDetail.banners = new ArrayList<>();
                            for (int i = 0; i < bannerArray.length(); i++) {
                                HomeCommonAPIEntity bannerEntity = new HomeCommonAPIEntity();
                                // Each array element is taken in its string form as the picture,
                                // and the same string is kept on the entity.
                                bannerEntity.picture = bannerArray.get(i).toString();
                                bannerItems.add(bannerEntity);
                                goodsDetail.banners.add(bannerArray.get(i).toString());
                            }
                            bannerAdapter.setData(bannerItems);
                            // The banner is given the new item count before auto-fling starts.
                            banner.updateLayout(bannerItems.size(), 35, 0);
                            banner.startAutoFling();
                        }
                    }
                    goodsDetail.originalPrice = optDouble(data, "originalPrice");
                    goodsDetail.discountPrice = optDouble(data, "discountPrice");
                    goodsDetail.productRule = optString(data, "productRule");
                    goodsDetail.productName = optString(data, "productName");
                    goodsDetail.productCode = optString(data, "productCode");
                    goodsDetail.isCollect = optInt(data, "isCollect");
                    goodsDetail.picture = optString(data, "picture");
                    goodsDetail.content = optString(data, "content");
                    goodsDetail.productId = optInt(data, "productId");
                    goodsDetail.expressCost = optDouble(data, "expressCost");
                    // Concatenating "" turns a null name into the text "null" instead of passing
                    // null to setText.
                    introduceText.setText(goodsDetail.productName + "");
                    // Prices use Java's default double formatting, so 99.0 shows as ¥99.0.
                    newPriceText.setText("¥" + goodsDetail.discountPrice);
                    oldPriceText.setText("¥" + goodsDetail.originalPrice);
                    oneBuyPriceText.setText("¥" + goodsDetail.discountPrice);
                    if (goodsDetail.productRule != null) {
                        // Each | in the rule becomes a line break, so "a|b" shows on two lines.
                        ruleText.setText(goodsDetail.productRule.replace("|", "\n"));
                    }
                    // The HTML fragment from content is wrapped in a page that links the bundled
                    // contentStyle.css, then loaded with a null base URL.
                    String html = "<html><header><link rel=\"stylesheet\" href=\"file:///android_asset/contentStyle.css\" type=\"text/css\"></header><body>" + goodsDetail.content + "</body></html>";
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    JSONArray buyDirectionsArray = data.optJSONArray("getBuyDirection");
                    // Both buy areas start hidden and reappear only if the loop below finds a
                    // matching visible direction.
                    oneBuyLayout.setVisibility(View.GONE);
                    buyLayout.setVisibility(View.GONE);
                    if (buyDirectionsArray != null && buyDirectionsArray.length() > 0) {
                        buyDirections.clear();
                        for (int i = 0; i < buyDirectionsArray.length(); i++) {
                            JSONObject direction = buyDirectionsArray.getJSONObject(i);
                            // Visible directions with more than one buyer join the group list; a
                            // visible single-buyer direction is copied into oneBuyDirection, and
                            // if several exist the last one wins. Entries with isShow other than
                            // 1, or buyerNum below 1, are ignored.
                            if (optInt(direction, "isShow") == 1 && optInt(direction, "buyerNum") > 1) {
                                BuyDirectionEntity entity = new BuyDirectionEntity();
                                entity.buyerNum = optInt(direction, "buyerNum");
                                entity.buyType = optInt(direction, "buyType");
                                entity.isDiscount = optInt(direction, "isDiscount");
                                entity.isShow = optInt(direction, "isShow");
                                buyDirections.add(entity);
                                buyLayout.setVisibility(View.VISIBLE);
                            } else if (optInt(direction, "isShow") == 1 && optInt(direction, "buyerNum") == 1) {
                                oneBuyDirection.buyerNum = optInt(direction, "buyerNum");
                                oneBuyDirection.buyType = optInt(direction, "buyType");
                                oneBuyDirection.isDiscount = optInt(direction, "isDiscount");
                                oneBuyDirection.isShow = optInt(direction, "isShow");
                                oneBuyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Picks the group with the most buyers as the default; the strict comparison
                    // keeps the first of equal sizes, so buyerNum 2, 5, 5 selects the first 5.
                    if (buyDirections.size() > 0) {
                        for (int i = 0; i < buyDirections.size(); i++) {
                            if (i == 0) {
                                maxBuyerNum = buyDirections.get(i).buyerNum;
                                moreBuyDirection = buyDirections.get(i);
                            } else {
                                if (buyDirections.get(i).buyerNum > maxBuyerNum) {
                                    maxBuyerNum = buyDirections.get(i).buyerNum;
                                    moreBuyDirection = buyDirections.get(i);
                                }
                            }
                        }
                        // The group price is the discount price divided per buyer, e.g. 99.0 / 3 =
                        // 33.0, passed through FileUtils.roundDouble; maxBuyerNum is at least 2
                        // here, so the divisor is never zero.
                        moreBuyPriceText.setText("¥" + FileUtils.roundDouble
                                (goodsDetail.discountPrice / maxBuyerNum, 2, BigDecimal.ROUND_HALF_UP));
                    }
                    // isCollect 0 means not collected; any other value shows the collected icon.
                    collectImage.setImageResource(goodsDetail.isCollect == 0 ? R.mipmap.iv_goods_detail_uncollect : R.mipmap.iv_goods_detail_collect);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    /**
     * 初始化购买弹框
     */
    private void setupBuyPop() {
        // Confirm leads to order submission, and dismissal restores the window alpha that was
        // lowered when the pop opened.
        goodsBuyPop = new GoodsBuyPop(this);
        goodsBuyPop.setOnBuyConfirmListener(buyListener);
        goodsBuyPop.setOnDismissListener(dismissListener);
    }

    /**
     * 初始化拼团人数选择弹框
     */
    private void setupPeopleSelectPop() {
        // A selection here replaces moreBuyDirection through buyerSelectListener.
        peopleSelectPop = new PeopleSelectPop(this);
        peopleSelectPop.setOnSelectListener(buyerSelectListener);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        setStatusBarVisibility(View.GONE);
        banner = (Banner) findViewById(R.id.goods_detail_banner);
        bannerAdapter = new AutoFlingBannerAdapter();
        // Banner height keeps a 600:750 ratio to screen width, e.g. 1080 px wide gives 1080 * 600
        // / 750 = 864 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth(ApplicationEntrance.getContext()) * 600 / 750);
        banner.setLayoutParams(lp);
        banner.setAdapter(bannerAdapter);

        introduceText = (TextView) findViewById(R.id.tv_goods_detail_introduce);
        newPriceText = (TextView) findViewById(R.id.tv_goods_detail_new_price);

        oldPriceText = (TextView) findViewById(R.id.tv_goods_detail_old_price);
        // The strike-through marks the original price as replaced by the discount price shown
        // beside it.
        oldPriceText.getPaint().setFlags(oldPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        ruleText = (TextView) findViewById(R.id.tv_goods_detail_name);
        webView = (WebView) findViewById(R.id.goods_detail_web);
        collectImage = (ImageView) findViewById(R.id.ll_goods_detail_collect_iv);
        oneBuyPriceText = (TextView) findViewById(R.id.ll_goods_detail_one_buy_price);
        moreBuyPriceNameText = (TextView) findViewById(R.id.ll_goods_detail_more_buy_price_name);
        moreBuyPriceText = (TextView) findViewById(R.id.ll_goods_detail_more_buy_price);
        moreBuyText = (TextView) findViewById(R.id.ll_goods_detail_more_buy_tv);
        // These settings fit the product HTML to the view width in a single column, with zooming
        // off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // getDimension returns pixels as a float, and the cast drops the fraction before the value
        // becomes the default font size.
        webSettings.setDefaultFontSize((int) getResources().getDimension(R.dimen.dimen_26sp));

        findViewById(R.id.iv_goods_detail_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_goods_detail_share).setOnClickListener(clickListener);
        findViewById(R.id.ll_goods_detail_phone).setOnClickListener(clickListener);
        findViewById(R.id.ll_goods_detail_collect).setOnClickListener(clickListener);
        findViewById(R.id.ll_goods_detail_rule).setOnClickListener(clickListener);
        oneBuyLayout = (LinearLayout) findViewById(R.id.ll_goods_detail_one_buy);
        oneBuyLayout.setOnClickListener(clickListener);
        findViewById(R.id.ll_goods_detail_more_buy).setOnClickListener(clickListener);
        findViewById(R.id.iv_goods_detail_to_top).setOnClickListener(clickListener);
        moreBuySelectLayout = (LinearLayout) findViewById(R.id.ll_goods_detail_more_buy_select);
        buyLayout = (LinearLayout) findViewById(R.id.ll_goods_detail_buy);
        // The buy area gets 270/750 of the screen width, e.g. 1080 * 270 / 750 = 388 px after
        // integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) * 270 / 750, LinearLayout.LayoutParams.WRAP_CONTENT);
        buyLayout.setLayoutParams(params);
        moreBuySelectLayout.setOnClickListener(clickListener);
        scrollView = (ScrollView) findViewById(R.id.sv_goods_detail);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*返回*/
            if (v.getId() == R.id.iv_goods_detail_back) {
                finish();
            } else if (v.getId() == R.id.iv_goods_detail_share) {
                // Sharing needs the loaded product name and id, so the button does nothing before
                // the reply arrives.
                if (goodsDetail != null) {
                    InvitationFriendDialog dialog = new InvitationFriendDialog
                            (GoodsDetail.this, (ApiUrls.BASE_URL + "wxAuthorize-master/assist/product/product.html"),
                                    "校园派-" + goodsDetail.productName, "当下网红潮流零食文化，精品狠货任你挑选", goodsDetail.productId + "", "", false);
                    dialog.show();
                }
            } else if (v.getId() == R.id.ll_goods_detail_phone) {
                AppUtils.callService(GoodsDetail.this);
            } else if (v.getId() == R.id.ll_goods_detail_collect) {
                if (goodsDetail != null) {
                    // Operation "1" is sent when the product is not collected and "2" when it is;
                    // the local flag and icon flip only in the success callback.
                    String operation = goodsDetail.isCollect == 0 ? "1" : "2";
                    CollectApi.updateFavorites(goodsDetail.productId + "", operation, new CollectApi.CollectCallback() {
                        @Override
                        public void onFavorites(List<HomeCommonAPIEntity> advertisement) {
                            goodsDetail.isCollect = goodsDetail.isCollect == 0 ? 1 : 0;
                            collectImage.setImageResource(goodsDetail.isCollect == 0 ? R.mipmap.iv_goods_detail_uncollect : R.mipmap.iv_goods_detail_collect);
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
                }
            } else if (v.getId() == R.id.ll_goods_detail_one_buy) {
                if (goodsDetail != null) {
                    // The chosen direction is stored on goodsDetail before binding, so both the
                    // pop and the order screen that receives this entity see which purchase type
                    // was picked.
                    goodsDetail.getBuyDirection = oneBuyDirection;
                    goodsBuyPop.bindData(goodsDetail);
                    goodsBuyPop.showAtBottom(moreBuySelectLayout);
                    // The window stays dimmed while the pop is open, until dismissListener
                    // restores it.
                    setWindowAlpha(0.5f);
                }
            } else if (v.getId() == R.id.ll_goods_detail_more_buy) {
                if (goodsDetail != null) {
                    // moreBuyDirection is the largest group by default, or the size last picked in
                    // PeopleSelectPop; it is null when the reply held no group directions.
                    goodsDetail.getBuyDirection = moreBuyDirection;
                    goodsBuyPop.bindData(goodsDetail);
                    goodsBuyPop.showAtBottom(moreBuySelectLayout);
                    setWindowAlpha(0.5f);
                }
            } else if (v.getId() == R.id.ll_goods_detail_more_buy_select) {
                // The pop receives the whole group list on each open; the list is filled only from
                // the reply, so it is empty before the reply arrives.
                peopleSelectPop.setBuyDirections(buyDirections);
                peopleSelectPop.showAboveAnchor(moreBuySelectLayout);
            } else if (v.getId() == R.id.ll_goods_detail_rule) {
                HomeRouter.openPage(GoodsDetail.this, "wxAuthorize-master/assist/set/GroupBuyingRules.html");
            } else if (v.getId() == R.id.iv_goods_detail_to_top) {
                scrollView.scrollTo(0, 0);
            }
        }
    };

    /**
     * 人数选择回调
     */
    private PeopleSelectPop.PeopleSelectListener buyerSelectListener = new PeopleSelectPop.PeopleSelectListener() {
        @Override
        public void onSelect(int nub) {
            // Finds the direction with the chosen buyer count and reprices it per person, e.g. 3
            // buyers at 99.0 gives ¥33.0, labelled "3人团"; with no match nothing changes, but the
            // pop still closes.
            for (int i = 0; i < buyDirections.size(); i++) {
                if (buyDirections.get(i).buyerNum == nub) {
                    moreBuyDirection = buyDirections.get(i);
                    moreBuyPriceText.setText("¥" + FileUtils.roundDouble
                            (goodsDetail.discountPrice / moreBuyDirection.buyerNum, 2, BigDecimal.ROUND_HALF_UP));
                    moreBuyPriceNameText.setVisibility(View.GONE);
                    moreBuyText.setText(moreBuyDirection.buyerNum + "人团");
                }
            }
            peopleSelectPop.dismiss();
        }
    };

    /**
     * 购买回调
     */
    private GoodsBuyPop.BuyConfirmListener buyListener = new GoodsBuyPop.BuyConfirmListener() {
        @Override
        public void onConfirm(int num) {
            // Order submission requires a login; otherwise the login screen opens and the buy pop
            // stays open.
            if (UserStorage.isLoggedIn()) {
                Intent intent = new Intent(GoodsDetail.this, ActivitySubmitOrder.class);
                // The entity, now carrying the chosen direction, goes to the order screen together
                // with the quantity returned by the pop.
                intent.putExtra("goodsDetailEntity", goodsDetail);
                intent.putExtra("Nub", num);
                startActivity(intent);
                goodsBuyPop.dismiss();
            } else startActivity(new Intent(GoodsDetail.this, ActivityLogin.class));
        }
    };

    /**
     * 关闭弹框，蒙层也关闭
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    };

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha) {
        // Only params.alpha differs between calls: 0.5 while a buy pop is shown and 1.0 after it
        // is dismissed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }
}
