/*
 * Holds the HTTP endpoint addresses the app calls, as public static String fields that each append
 * a path to a shared base address. The fields are plain static initializers, evaluated once, top
 * to bottom, when the class is first loaded, so each concatenation captures whatever BASEURL holds
 * at that moment. Because none of the fields is final, any code can reassign them at run time.
 * Reassigning BASEURL afterwards leaves every already-built URL unchanged, so switching servers
 * means rebuilding each derived field as well. The login and key endpoints are full strings of
 * their own and do not use BASEURL at all.
 */
package com.callatec.arrow.utils;

/**
 * Field order matters here: BASEURL must stay declared above every field that appends to it,
 * because Java rejects a simple-name forward reference in a static initializer, and moving it
 * lower stops compilation. Several names hold the same path, for example chagepwdURL and
 * chagepasswordURL, or getaddresslistURL and getAddressURL. They are separate fields, so
 * reassigning one does not update its twin.
 */
public class UrlConstants {
	// 基础地址
	 public static String BASEURL = "https://203.0.113.10:8888";

	// 登录地址
	public static String loginURL = "https://192.168.10.200:2018/user/login";
	// 注册用户
	public static String registerURL = BASEURL + "/common/user/register";
	// 修改密码
	public static String chagepwdURL = BASEURL + "/common/user/chage-password";
	// 忘记密码，重置密码
	public static String retrievepwdURL = BASEURL + "/common/user/retrieve-pwd";

	// 验证登录身份
	public static String getuserURL = BASEURL + "/common/user/index";
	// 修改密码
	public static String chagepasswordURL = BASEURL + "/common/user/chage-password";
	// 忘记密码，重置密码
	public static String retrievepasswordURL = BASEURL + "/common/user/retrieve-pwd";
	// 发送验证码到用户手机
	public static String sendsmsURL = BASEURL + "/common/sms/send";
	// 修改用户昵称或头像
	public static String modifyuserURL = BASEURL + "/common/user/modify";
	// 信息首页
	public static String indexURL = BASEURL + "/v1/information/index";

	// 广告轮播
	public static String advertsURL = BASEURL + "/v1/information/adverts";

	// 意见反馈
	public static String reviewedinforURL = BASEURL + "/v1/information/reviewed";

	// 获取key URL
	public static String getKeyURL = "https://192.168.10.200:2018/user/GetKey";

	// 上传用户头像
	public static String uploadavatarURL = BASEURL + "/common/user/upload-avatar";

	// 添加收货位置
	public static String addAddressURL = BASEURL + "/v1/address/add";

	/**
	 * Java names are case-sensitive, so this is a field distinct from addAddressURL that holds the
	 * same string. Changing the add-address endpoint means updating both fields to keep them
	 * equal.
	 */
	public static String addaddressURL = BASEURL + "/v1/address/add";

	// 用户签到列表
	public static String getSignListURL = BASEURL + "/v1/sign/sign-list";
	// 原创产品分类信息
	public static String originalgoodscategoryUrl = BASEURL + "/v1/original-goods/category";

	// 原创产品信息
	public static String originalgoodsUrl = BASEURL + "/v1/original-goods/list";
	// 生活产品分类信息
	public static String lifegoodssUrl = BASEURL + "/v1/life-goods/category";

	// 生活产品信息
	public static String lifegoodsListUrl = BASEURL + "/v1/life-goods/list";

	// 图片详情
	public static String picDetailURL = BASEURL + "/v1/information/pic-detail";

	// 原创图片，产品信息详情
	public static String originalDetailURL = BASEURL + "/v1/original-goods/detail";

	// 生活图片，产品信息详情
	public static String lifeDetailURL = BASEURL + "/v1/life-goods/detail";

	// 获得收货位置列表
	public static String getaddresslistURL = BASEURL + "/v1/address/list";

	// 删除收货地址
	public static String deleteaddressURL = BASEURL + "/v1/address/delete";

	// 获得代金券列表
	public static String getBonuslistURL = BASEURL + "/v1/bonus/list";

	// 获取用户收藏
	public static String getcollectionlistURL = BASEURL + "/v1/collection/list";

	// 删除定制产品
	public static String deletediylistURL = BASEURL + "/v1/diy/delete";

	// 定制产品分类
	public static String getDiyCategoryListURL = BASEURL + "/v1/diy/category-list";

	// 定制产品规格
	public static String getDiyformatListURL = BASEURL + "/v1/diy/format-list";

	// 定制产品款式
	public static String getDiyStyleListURL = BASEURL + "/v1/diy/style-list";

	// 获取定制产品列表信息
	public static String getdiylistURL = BASEURL + "/v1/diy/list";

	// 提交个人签到信息
	public static String getSignURL = BASEURL + "/v1/sign/sign";

	// 添加收藏
	public static String addCollectURL = BASEURL + "/v1/collection/add";

	// 取消收藏
	public static String deleteCollectURL = BASEURL + "/v1/collection/delete";

	// 获得评论列表
	public static String commentsListURL = BASEURL + "/v1/comments/list";

	// 获取购物车列表
	public static String getShoppingCartURL = BASEURL + "/v1/shopping-cart/list";

	// 向购物车里添加产品商品
	public static String addShoppingURL = BASEURL + "/v1/shopping-cart/add";

	// 删除购物车中的商品的URL
	public static String deleteShoppingCartURL = BASEURL + "/v1/shopping-cart/remove";

	// 获得用户积分统计信息列表
	public static String creditStatURL = BASEURL + "/v1/credit/credit-stat";

	// 获得积分规则的信息
	public static String creditRuleURL = BASEURL + "/v1/credit/credit-rule";

	// 获取订单列表的URL
	public static String getOrderListURL = BASEURL + "/v1/order/list";

	// 删除订单URL
	public static String deleteOrderURL = BASEURL + "/v1/order/delete";

	// 提交订单
	public static String addOrderURL = BASEURL + "/v1/order/add";

	// 第三方登陆
	public static String userLoginThirdURL = BASEURL + "/common/user/other-login";

	// 订单详情
	public static String detailOrderURL = BASEURL + "/v1/order/detail";

	// 订单支付
	public static String payOrderURL = BASEURL + "/v1/order/pay";

	// 确认订单
	public static String confirmOrderURL = BASEURL + "/v1/order/confirm-order";

	// 上传头像
	public static String uploadAvatarURL = BASEURL + "/common/user/upload-avatar";

	// 添加评论
	public static String addCommentURL = BASEURL + "/v1/comments/add";

	// 获取省信息
	public static String getProviceURL = BASEURL + "/common/regions/regions";

	// 更新个人详细信息
	public static String modifyUserInfoURL = BASEURL + "/common/user/modify";

	// 获取收货地址的URL
	public static String getAddressURL = BASEURL + "/v1/address/list";

	// 删除收货地址
	public static String deleteAddressURL = BASEURL + "/v1/address/delete";

}
