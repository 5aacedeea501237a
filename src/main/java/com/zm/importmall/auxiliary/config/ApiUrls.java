/*
 * Holds the absolute address of every backend endpoint the app calls, each built by appending a
 * service path to one shared base address. The paths sit under four service prefixes:
 * food-home-api for home configuration and products, food-user-api for user accounts,
 * food-activity-api for community topics and food-trade-api for orders and payment. Every endpoint
 * constant is computed once, when the class initializes, so all of them share whatever base
 * address held at that moment.
 */
package com.zm.importmall.auxiliary.config;

public class ApiUrls {

    public static String BASE_URL = System.getProperty("mall.base.url", "https://www.mall.example/");

    /**
     * Each constant is a plain concatenation with no placeholders, so every parameter travels in
     * the request body rather than the path.
     */
    public static final String VERSION_URL = BASE_URL + "food-home-api/home/cfg/app/version";

    // 用户
    public static final String WECHAT_LOGIN_URL = BASE_URL + "food-user-api/user/weChatLogin";
    public static final String BIND_MOBILE_URL = BASE_URL + "food-user-api/user/bind/mobileNum";
    /**
     * Column, guide-label and guess-like lookups belong to the home service even though they sit
     * under the user heading.
     */
    public static final String COLUMN_QUERY_URL = BASE_URL + "food-home-api/home/cfg/column/query";
    public static final String GUIDE_LABEL_QUERY_URL = BASE_URL + "food-home-api/home/cfg/guidelable/query";
    public static final String GUESS_LIKE_URL = BASE_URL + "food-home-api/home/product/guesslike/query";

    /**
     * Topic queries come from the home service, while topic replies, likes and likers come from
     * the activity service.
     */
    public static final String PRODUCT_INFO_URL = BASE_URL + "food-home-api/home/product/info/query";
    public static final String TOPIC_QUERY_URL = BASE_URL + "food-home-api/home/community/topic/query";
    public static final String TOPIC_REPLIES_URL = BASE_URL + "food-activity-api/community/topic/getRepliesByTopicId";
    /**
     * TOPIC_LIKE_ACTION_URL below has the same path, so both constants reach one endpoint, and
     * editing one path leaves the other as it was.
     */
    public static final String TOPIC_LIKE_URL = BASE_URL + "food-activity-api/community/topic/like";
    public static final String TOPIC_REPLY_IMG_URL = BASE_URL + "food-activity-api/community/topic/replyWithImg";
    public static final String TOPIC_LIKERS_URL = BASE_URL + "food-activity-api/community/topic/getLikersByTopicId";
    public static final String PRODUCT_QUERY_URL = BASE_URL + "food-home-api/home/product/query";
    public static final String HOTKEY_QUERY_URL = BASE_URL + "food-home-api/home/cfg/hotkey/query";

    /**
     * Default shipping address and the coupons usable on a product, both from the user service.
     */
    public static final String DEFAULT_ADDRESS_URL = BASE_URL + "food-user-api/user/defaultAddress/query";
    public static final String COUPON_BY_PRODUCT_URL = BASE_URL + "food-user-api/user/coupon/queryByProduct";

    /**
     * Topic listings (activity, celebrity, newest, hottest), posting a new topic and reading a
     * topic's photos, replies and extra info.
     */
    public static final String ACTIVITY_TOPIC_URL = BASE_URL + "food-activity-api/community/topic/getActivityTopic";
    public static final String CELEBRITY_TOPIC_URL = BASE_URL + "food-activity-api/community/topic/getCelebrityTopic";
    public static final String NEWEST_TOPIC_URL = BASE_URL + "food-activity-api/community/topic/getNewestTopic";
    public static final String HOTTEST_TOPIC_URL = BASE_URL + "food-activity-api/community/topic/getHottestTopic";
    public static final String SAVE_TOPIC_URL = BASE_URL + "food-activity-api/community/topic/saveNewTopic";
    public static final String TOPIC_PHOTOS_URL = BASE_URL + "food-activity-api/community/topic/getPhotosByTopicId";
    public static final String TOPIC_LIKE_ACTION_URL = BASE_URL + "food-activity-api/community/topic/like";
    public static final String TOPIC_REPLY_URL = BASE_URL + "food-activity-api/community/topic/reply";
    public static final String TOPIC_EXT_INFO_URL = BASE_URL + "food-activity-api/community/topic/getTopicExtInfoByTopicId";

    public static final String PRODUCT_TYPE_URL = BASE_URL + "food-home-api/home/product/type/query";

    /**
     * Account data for the signed-in user: messages, profile, coupons by state, favourites and the
     * address book.
     */
    public static final String USER_MSG_URL = BASE_URL + "food-user-api/user/msg/query";
    public static final String USER_INFO_URL = BASE_URL + "food-user-api/user/info";
    public static final String COUPON_BY_STATE_URL = BASE_URL + "food-user-api/user/coupon/queryByState";
    public static final String COLLECT_EDIT_URL = BASE_URL + "food-user-api/user/product/collect/edit";
    public static final String COLLECT_QUERY_URL = BASE_URL + "food-user-api/user/product/collect/query";
    public static final String ADDRESS_EXISTS_URL = BASE_URL + "food-user-api/user/address/ishave";
    public static final String ADDRESS_EDIT_URL = BASE_URL + "food-user-api/user/address/edit";
    public static final String ADDRESS_QUERY_URL = BASE_URL + "food-user-api/user/address/query";
    public static final String USER_EDIT_INFO_URL = BASE_URL + "food-user-api/user/edit/info";
    public static final String ADDRESS_BY_ID_URL = BASE_URL + "food-user-api/user/address/queryByAddressId";

    public static final String LOGOUT_URL = BASE_URL + "food-user-api/user/logout";

    public static final String SEND_VERIFY_CODE_URL = BASE_URL + "food-user-api/user/verify/send";
    public static final String CHECK_OLD_VERIFY_CODE_URL = BASE_URL + "food-user-api/user/check/oldverifycode";
    public static final String RESET_MOBILE_URL = BASE_URL + "food-user-api/user/reset/mobileNum";


    /**
     * School, school-initial and area lookups come from the home configuration service.
     */
    public static final String SCHOOL_QUERY_URL = BASE_URL + "food-home-api/home/cfg/school/query";
    public static final String SCHOOL_INITIAL_QUERY_URL = BASE_URL + "food-home-api/home/cfg/school/initial/query";
    public static final String AREA_QUERY_URL = BASE_URL + "food-home-api/home/cfg/area/query";

    /**
     * Order and group-buy listings, details and counts, from the trade service.
     */
    public static final String ORDERS_QUERY_URL = BASE_URL + "food-trade-api/order/queryOrders";
    public static final String GROUPONS_QUERY_URL = BASE_URL + "food-trade-api/order/queryGroupons";
    public static final String GROUPON_DETAIL_URL = BASE_URL + "food-trade-api/order/queryGrouponDetail";
    public static final String ORDER_NUM_URL = BASE_URL + "food-trade-api/order/queryOrderNum";
    public static final String GROUPON_NUM_URL = BASE_URL + "food-trade-api/order/queryGrouponNum";

    /**
     * Actions on an existing order; the express trace and express-name lookups use the express
     * path rather than the order path.
     */
    public static final String CANCEL_ORDER_URL = BASE_URL + "food-trade-api/order/cancelOrder";
    public static final String REFUND_URL = BASE_URL + "food-trade-api/order/refund";
    public static final String RETURN_GOODS_URL = BASE_URL + "food-trade-api/order/returnGoods";
    public static final String REMIND_SEND_URL = BASE_URL + "food-trade-api/order/remindSend";
    public static final String EXPRESS_TRACE_URL = BASE_URL + "food-trade-api/express/getTraceByOrderId";
    public static final String CONFIRM_RECEIVE_URL = BASE_URL + "food-trade-api/order/confirmReceive";
    public static final String EXPRESS_NAME_URL = BASE_URL + "food-trade-api/express/getExpressNameByCode";

    public static final String SUBMIT_ORDER_URL = BASE_URL + "food-trade-api/order/submitOrder";
    public static final String PRE_PAY_URL = BASE_URL + "food-trade-api/pay/prePay";
    public static final String ORDER_BY_ID_URL = BASE_URL + "food-trade-api/order/queryOrderById";

}
