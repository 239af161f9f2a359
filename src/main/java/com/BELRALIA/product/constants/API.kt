/*
 * Names each server call for the request code: MParam.getRequestUrl appends path to F.serverUrl as
 * it stands, so paths are written without a leading slash, and DataLoadFragment.loadData reads
 * httpMethod to choose between asyncPost and asyncGet. For example, CART_LX yields F.serverUrl
 * followed by cart/list, sent as a GET.
 */
package com.BELRALIA.product.constants

/**
 * Every server call: its path under the server address and its HTTP method.
 */
enum class API(val path: String, val httpMethod: HttpMethod) {
    VERSION("version", HttpMethod.GET),
    SIGN_IN_LX("user/signin", HttpMethod.POST),
    REGISTER_LX("user/register", HttpMethod.POST),
    AUTH_CODE_2("user/authcode", HttpMethod.POST),
    FIND_PWD("user/findpwd", HttpMethod.POST),
    MODIFY_PWD_LX("user/modifypwd", HttpMethod.POST),
    CATEGORY_LX("category/list", HttpMethod.GET),
    GET_ADS_LX("banner/list", HttpMethod.GET),
    MAIN_PAGE_LX("product/main", HttpMethod.GET),
    PRODUCT_LIST_LX("product/list", HttpMethod.GET),
    PRODUCT_DETAIL_LX("product/detail", HttpMethod.GET),
    CART_LX("cart/list", HttpMethod.GET),
    ADD_ITEM_LX("cart/add", HttpMethod.POST),
    /**
     * SETTLE_LX is the only entry marked POST_JSON; MParam.getParamsMap keeps its values' own
     * types for a JSON body.
     */
    SETTLE_LX("order/settle", HttpMethod.POST_JSON),
    ORDER_PAY_LX("order/pay", HttpMethod.POST),
    ORDER_LIST_LX("order/list", HttpMethod.GET),
    ORDER_DETAIL_LX("order/detail", HttpMethod.GET),
    CANCEL_ORDER_LX("order/cancel", HttpMethod.POST),
    ADD_REVIEW_LX("order/review", HttpMethod.POST),
    ADDRESS_LIST_LX("address/list", HttpMethod.GET),
    ADD_ADDRESS_LX("address/add", HttpMethod.POST),
    UPDATE_ADDRESS_LX("address/update", HttpMethod.POST),
    SET_DEFAULT_ADDRESS_LX("address/default", HttpMethod.POST),
    REGIONS_LX("region/list", HttpMethod.GET)
}
