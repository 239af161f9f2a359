/*
 * Builds the home screen: a translucent action bar over a pull-to-refresh RecyclerView whose
 * adapter starts empty, so the visible content is the IndexHeaderView header with its banners,
 * categories and goods. Categories load once in init, and each pull-to-refresh reloads the ads and
 * the first main page. Load-more requests the next page. Each request is named by an API value:
 * initParams fills its parameters and disposeResult handles its reply. The fields mPage,
 * mHandledPos and mGoodsList are shared between the listeners and those two methods, so
 * mHandledPos must be set before an ADD_ITEM_LX request or addCartLocal runs.
 */
package com.BELRALIA.product.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.BELRALIA.common.util.statusbar.StatusBarCompat
import com.BELRALIA.common.view.cptr.PtrClassicFrameLayout
import com.BELRALIA.common.view.cptr.PtrDefaultHandler
import com.BELRALIA.common.view.cptr.PtrFrameLayout
import com.BELRALIA.common.view.cptr.loadmore.OnLoadMoreListener
import com.BELRALIA.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.activity.GoodsDetailActivity
import com.BELRALIA.product.activity.SearchActivity
import com.BELRALIA.product.adapter.DummyAdapter
import com.BELRALIA.product.adapter.OnGoodsActionListener
import com.BELRALIA.product.constants.API
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Banners
import com.BELRALIA.product.model.Cart
import com.BELRALIA.product.model.CartEvent
import com.BELRALIA.product.model.CartShowEvent
import com.BELRALIA.product.model.Cart_Product
import com.BELRALIA.product.model.CategoryShowEvent
import com.BELRALIA.product.model.Categorys
import com.BELRALIA.product.model.Default_Photo
import com.BELRALIA.product.model.Dummy
import com.BELRALIA.product.model.Goods
import com.BELRALIA.product.model.GoodsCate
import com.BELRALIA.product.model.MParam
import com.BELRALIA.product.model.Products
import com.BELRALIA.product.result.Result
import com.BELRALIA.product.util.SignatureUtil
import com.BELRALIA.product.view.IndexHeaderView

import de.greenrobot.event.EventBus

class IndexFragment : DataLoadFragment(), View.OnClickListener, OnGoodsActionListener {

    private lateinit var mLlAb: LinearLayout
    private lateinit var mBtnCategory: ImageView
    private lateinit var mBtnCart: ImageView
    private lateinit var mTopDivider: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvDummy: RecyclerView
    private lateinit var mDummyAdapter: DummyAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * Running total of every dy seen by the scroll listener; it is never reset, not even on
     * refresh.
     */
    private var mScrollY: Int = 0
    private lateinit var mHeaderView: IndexHeaderView
    /**
     * True while the scroll listener has switched the status bar to light mode, so onHiddenChanged
     * can put that mode back.
     */
    private var mIsLightSb: Boolean = false
    /**
     * Goods from every loaded page in reply order; positions passed back by the header index
     * straight into this list.
     */
    private val mGoodsList: ArrayList<Goods> = arrayListOf()
    /**
     * One-based page of the main list; disposeResult also reads it to decide which loading
     * indicator to close.
     */
    private var mPage: Int = 1
    /**
     * Goods position of the last add-to-cart tap, read later by initParams and addCartLocal.
     */
    private var mHandledPos: Int = 0
    /**
     * Cleared by the first at-top scroll event, so that event never cancels the light status bar.
     */
    private var mFirstIn: Boolean = true
    private val mCateList: ArrayList<GoodsCate> = arrayListOf()

    override fun getLayoutResID(): Int {
        return R.layout.fragment_index
    }

    /**
     * Views must exist before setListener touches the lateinit fields; categories load only here,
     * not on refresh.
     */
    override fun init() {
        initView()
        setListener()
        loadData(API.CATEGORY_LX,false)
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(activity!!, true)
        StatusBarCompat.changeToLightStatusBar(activity!!)

        mLlAb = findViewById(R.id.index_ll_ab) as LinearLayout
        // The bar's height is the status bar height plus dimen y101, and the top padding keeps its
        // content below the status bar.
        mLlAb.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight + resources.getDimensionPixelSize(R.dimen.y101))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)

        mBtnCategory = findViewById(R.id.index_btn_category) as ImageView
        mBtnCart = findViewById(R.id.index_btn_cart) as ImageView
        mTopDivider = findViewById(R.id.index_top_divider)

        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvDummy = findViewById(R.id.index_rv_dummy) as RecyclerView
        mRvDummy.layoutManager = LinearLayoutManager(mContext)
        // The item adapter holds an empty list, so every row shown comes from the header added
        // below.
        mDummyAdapter = DummyAdapter(mContext!!, ArrayList<Dummy>())
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        mHeaderView = IndexHeaderView(mContext!!)
        mHfAdapter.addHeader(mHeaderView)
        mRvDummy.adapter = mHfAdapter

        // After 150 ms the refresh starts, which runs onRefreshBegin and so the first ads and main
        // page loads.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting to page 1 makes disposeResult clear the goods list and close the
                // refresh indicator, not the load-more one.
                mPage = 1
                loadData(API.GET_ADS_LX,false)
                loadData(API.MAIN_PAGE_LX,false)
            }
        })

        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Advanced before the request; if the reply is null, disposeResult steps it back
                // so the same page is asked for again.
                mPage++
                loadData(API.MAIN_PAGE_LX,false)
            }
        })

        // All three controls share onClick, which tells them apart by id.
        for (id in intArrayOf(R.id.index_btn_category, R.id.index_tv_search, R.id.index_btn_cart)) {
            findViewById(id).setOnClickListener(this)
        }

        mHeaderView.setOnGoodsActionListener(this)

        mRvDummy.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mScrollY += dy
                // Banner height scales a 375 by 230 ratio to the display width, e.g. width 1080
                // gives 1080 / 375 * 230 = 662.4, truncated to 662.
                val bannerHeight = (F.mDisplayWidth.toDouble() / 375 * 230).toInt()
                if (mScrollY <= 0) {
                    mLlAb.setBackgroundColor(Color.argb(0, 255, 255, 255))
                    mBtnCategory.setImageResource(R.mipmap.ic_index_category_white)
                    mBtnCart.setImageResource(R.mipmap.ic_index_cart_white)
                    mTopDivider.setVisibility(View.INVISIBLE)
                    if (!mFirstIn && mIsLightSb) {
                        StatusBarCompat.cancelLightStatusBar(activity!!)
                        mIsLightSb = false
                    }
                    mFirstIn = false
                } else if (bannerHeight - mLlAb.height < mScrollY) {
                    mLlAb.setBackgroundColor(Color.WHITE)
                    mBtnCategory.setImageResource(R.mipmap.ic_index_category_black)
                    mBtnCart.setImageResource(R.mipmap.ic_index_cart_black)
                    mTopDivider.setVisibility(View.VISIBLE)
                    StatusBarCompat.changeToLightStatusBar(activity!!)
                    mIsLightSb = true
                } else {
                    // fade the action bar in while the banner scrolls away
                    val alpha = mScrollY.toFloat() / (bannerHeight - mLlAb.height) * 255
                    mLlAb.setBackgroundColor(Color.argb(alpha.toInt(), 255, 255, 255))
                    mBtnCategory.setImageResource(R.mipmap.ic_index_category_white)
                    mBtnCart.setImageResource(R.mipmap.ic_index_cart_white)
                    mTopDivider.setVisibility(View.INVISIBLE)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view throws here; ids not listed are ignored.
        when (v!!.id) {
            R.id.index_btn_category -> EventBus.getDefault().post(CategoryShowEvent())
            R.id.index_tv_search -> switchActivity(SearchActivity::class.java, null)
            R.id.index_btn_cart -> EventBus.getDefault().post(CartShowEvent())
        }
    }

    override fun onGoodsDetail(position: Int) {
        val extra = Bundle()
        // The position is used directly as an index into mGoodsList.
        extra.putLong(Key.PRODUCT_ID, mGoodsList[position].goodsId)
        switchActivity(GoodsDetailActivity::class.java, extra)
    }

    override fun onGoodsAddCart(position: Int) {
        // Logged-in users add through the server request, guests add to the local cart list.
        mHandledPos = position
        if (F.isLogin()) {
            loadData(API.ADD_ITEM_LX,true)
        } else {
            addCartLocal()
        }
    }

    private fun addCartLocal() {
        val goods = mGoodsList[mHandledPos]
        val cart = Cart(goods.goodsId, goods.goodsName, goods.goodsPrice, 1,
                Cart_Product("", "", 0, 0.0, "", Default_Photo(goods.default_photo.imageUrl, "")))
        // Whether the goods are already present depends on Cart's equality; on a match, every
        // entry with the same itemId has its count raised by one.
        if (F.cartList.contains(cart)) {
            for (c in F.cartList) {
                if (c.itemId == cart.itemId) {
                    c.itemNumber++
                }
            }
        } else {
            F.cartList.add(cart)
        }

        // The local list is saved after every add, both for a new entry and for a raised count.
        F.saveCartLocal()

        showToast(R.string.add_cart_success)
        EventBus.getDefault().post(CartEvent())
    }


   override fun initParams(param: MParam) {
           // Categories come in one request: page 1 with up to 1000 items, limited by show_in_nav.
           when (param.api) {
               API.CATEGORY_LX -> {
                   param.addParam("lang", getString(R.string.language))
                   param.addParam("page", 1)
                   param.addParam("show_in_nav", 1)
                   param.addParam("per_page", 1000)
               }
               API.MAIN_PAGE_LX -> {
                   if (F.isLogin()) {
                       param.addParam("token", F.mUser.token)
                   }
                   // Start is a one-based row offset, e.g. with a TAKE_COUNT of 10, page 3 asks
                   // from row 21 for 10 rows.
                   param.addParam("start", (mPage - 1) * TAKE_COUNT + 1)
                   param.addParam("rownum", TAKE_COUNT)
               }
               API.ADD_ITEM_LX -> {
                   if (F.isLogin()) {
                       param.addParam("token", F.mUser.token)
                   }
                   param.addParam("goods_id", mGoodsList[mHandledPos].goodsId)
                   param.addParam("goods_number", 1)
                   // The signature covers the goods id and the quantity string "1", which matches
                   // goods_number.
                   val signature = SignatureUtil.getSignature(mGoodsList[mHandledPos].goodsId.toString(),"1")
                   param.addParam("signature", signature)
               }
               else -> {
               }
           }
       }

   override fun disposeResult(api: API, response: String?) {
           // The indicator to close is chosen by mPage alone, whatever API replied, e.g. a cart
           // reply while on page 2 calls loadMoreComplete.
           if (mPage == 1) {
               mPtrFrame.refreshComplete()
           } else {
               mPtrFrame.loadMoreComplete(true)
           }
           // A null reply means nothing to parse; only a main-page load past page 1 also rolls
           // back the page counter.
           if (response == null) {
               // a failed load-more asks for the same page again next time
               if (api == API.MAIN_PAGE_LX && mPage > 1) mPage--
               return
           }
           when (api) {
               API.GET_ADS_LX ->{
                   mHeaderView.setBannerData(fromJson(response, Banners::class.java).banners!!)
               }
               // A missing categories field throws here; non-empty lists are appended to
               // mCateList, never replaced.
               API.CATEGORY_LX -> {  val list = fromJson(response, Categorys::class.java).categories!!
                   if(!list.isEmpty()){
                   mCateList.addAll(list)
                   mHeaderView.setCateData(mCateList)}
               }
               API.MAIN_PAGE_LX -> {
                   // Only page 1 clears the list; later pages append.
                   if (mPage == 1) {
                       mGoodsList.clear()
                   }
                   val newresult = fromJson(response, Products::class.java)
                   // Each page adds its hot, good and recent sections in that order, and any of
                   // the three being null throws.
                   mGoodsList.addAll(newresult.hot_Products!!)
                   mGoodsList.addAll(newresult.good_Products!!)
                   mGoodsList.addAll(newresult.recently_Products!!)

                   // The header always gets the whole accumulated list, not just the new page.
                   mHeaderView.setGoodsData(1, mGoodsList)
                   // Load-more stays on only when the total is a non-zero multiple of TAKE_COUNT,
                   // e.g. with a TAKE_COUNT of 10, 20 goods keep it on and 25 turn it off.
                   mPtrFrame.setLoadMoreEnable(!mGoodsList.isEmpty() && mGoodsList.size % TAKE_COUNT == 0)
               }
               API.ADD_ITEM_LX -> {
                   val result = fromJson(response, Result::class.java)
                   // An invalid login shows its dialog and returns before the success check, so no
                   // toast appears.
                   if (result.isLoginInvalid) {
                       showLoginInvalidDialog()
                       return
                   }
                   if (result.isSuccess) {
                       showToast(R.string.add_cart_success)
                       EventBus.getDefault().post(CartEvent())
                   } else {
                       showToast(result.msg)
                   }
               }
               else -> {
               }
           }
       }

   override fun onHiddenChanged(hidden: Boolean) {
           super.onHiddenChanged(hidden)
           // When shown again, the translucent bar is restored, and light mode too if the last
           // scroll state had turned it on.
           if (!hidden) {
               StatusBarCompat.translucentStatusBar(activity!!, true)
               if (mIsLightSb) {
                   StatusBarCompat.changeToLightStatusBar(activity!!)
               }
           }
       }
   }
