/*
 * Builds a home-page header with three parts: a screen-width banner carousel, a block of category
 * tiles laid out two per row, and a two-column goods grid. The host pushes data in through
 * setBannerData, setCateData and setGoodsData. Each of these copies the data into its own list and
 * then refreshes the matching child view. Banner taps open GoodsDetailActivity and category taps
 * open GoodsListActivity. A banner tap is resolved by its position in mBannerList, so that list
 * must stay in the same order as the image URLs handed to the banner.
 */
package com.BELRALIA.product.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.BELRALIA.common.util.ImageLoaderUtil
import com.BELRALIA.product.F
import com.BELRALIA.product.R
import com.BELRALIA.product.activity.GoodsDetailActivity
import com.BELRALIA.product.activity.GoodsListActivity
import com.BELRALIA.product.adapter.GoodsGridAdapter
import com.BELRALIA.product.adapter.OnGoodsActionListener
import com.BELRALIA.product.constants.Key
import com.BELRALIA.product.model.Banner
import com.BELRALIA.product.model.Goods
import com.BELRALIA.product.model.GoodsCate
import com.BELRALIA.product.view.bgabanner.BGABanner
import com.nostra13.universalimageloader.core.DisplayImageOptions

class IndexHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), BGABanner.Adapter<ImageView, String>, BGABanner.Delegate<ImageView, String> {

    private var mBanner: BGABanner? = null
    private var mRvGoods: RecyclerView? = null
    private var mLlBanner: View? = null
    private var mGoodsAdapter: GoodsGridAdapter? = null
    /**
     * This list must be initialized above the init block, because init() passes it to
     * GoodsGridAdapter. Kotlin runs property initializers and init blocks in declaration order, so
     * declaring it lower would hand the adapter an uninitialized list.
     */
    private val mGoodsList = ArrayList<Goods>()
    private val mCateList = ArrayList<GoodsCate>()
    private var index_header_cat: LinearLayout? = null
    /**
     * These options are shared by banner images and category photos. One placeholder covers
     * loading, empty URI and failure, and results are cached in memory and on disk. RGB_565 stores
     * two bytes per pixel with no alpha channel.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.mipmap.img_default_photo_rect)
        .showImageForEmptyUri(R.mipmap.img_default_photo_rect)
        .showImageOnFail(R.mipmap.img_default_photo_rect).cacheInMemory(true).cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()
    private lateinit var mBannerList:ArrayList<Banner>
    /**
     * The layout must be inflated before init(), because init() looks up its children with
     * findViewById. mBannerList is only read later, by setBannerData and banner clicks, so
     * assigning it after init() is enough.
     */
    init {
        inflate(context, R.layout.index_header, this)
        init()
        mBannerList = arrayListOf()
    }
    private fun init() {
        mLlBanner = findViewById(R.id.index_ll_banner)
        // The banner keeps a 375:230 aspect ratio at full display width. For example, a width of
        // 1080 gives 1080 / 375 * 230 = 662.4, which truncates to a height of 662.
        mLlBanner?.layoutParams = LayoutParams(
            F.mDisplayWidth, (F.mDisplayWidth.toDouble() / 375 * 230).toInt()
        )
        mBanner = findViewById(R.id.index_banner)
        mBanner?.setAutoPlayAble(true)
        mBanner?.setIndicatorVisibility(true)
        mBanner?.setAdapter(this)
        mBanner?.setDelegate(this)
        mRvGoods = findViewById(R.id.index_rv_goods)
        // The goods grid shows two columns. Its adapter wraps mGoodsList directly, so setGoodsData
        // only has to change that list and notify the adapter.
        mRvGoods?.layoutManager = GridLayoutManager(context, 2)
        mGoodsAdapter = GoodsGridAdapter(context, mGoodsList)
        mRvGoods?.adapter = mGoodsAdapter
        // This keeps input focus out of the goods grid.
        mRvGoods?.isFocusable = false
        index_header_cat = findViewById(R.id.index_header_cat)

    }
    /**
     * The listener is forwarded to the grid adapter, which exists once init() has run.
     */
    fun setOnGoodsActionListener(listener: OnGoodsActionListener) {
        mGoodsAdapter?.setOnGoodsActionListener(listener)
    }

    /**
     * Here model is one of the image URLs that setBannerData passed to the banner, and it is
     * loaded into the banner page with the shared options.
     */
    override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: String?, position: Int) {
        ImageLoaderUtil.display(model,itemView,options)
    }

    override fun onBannerItemClick(
        banner: BGABanner?,
        itemView: ImageView?,
        model: String?,
        position: Int
    ) {
        val intent = Intent(context, GoodsDetailActivity::class.java)
        // The click position indexes mBannerList. The banner's sort field, not an id field, is
        // sent as the product id.
        intent.putExtra(Key.PRODUCT_ID, mBannerList[position].sort)
        context.startActivity(intent)
    }

    /**
     * The list is cleared before adding, so each call replaces the previous banners instead of
     * adding to them.
     */
    fun setBannerData(data:ArrayList<Banner>){
        mBannerList.clear()
        mBannerList.addAll(data)
        val imgs = ArrayList<String>()
        // The banner is given one empty tip per image, which keeps the two lists the same length.
        val tips = ArrayList<String>()
        mBannerList.forEach {
            imgs.add(it.imageUrl)
            tips.add("")
        }
        mBanner?.setData(imgs,tips)
    }
    /**
     * Page 1 replaces the list and later pages append to it. If page 1 arrives with no data, the
     * grid is left empty. The adapter is notified in every case.
     */
    fun setGoodsData(page: Int, data: ArrayList<Goods>) {
        if (page == 1) {
            mGoodsList.clear()
        }
        if (!data.isEmpty()) {
            mGoodsList.addAll(data)
        }
        mGoodsAdapter?.notifyDataSetChanged()
    }
    /**
     * Rebuilds the category block from scratch on each call. The old rows are torn down first,
     * then new rows are built in pairs: (0,1), (2,3), and so on. An odd last category gets its own
     * row.
     */
    fun setCateData(data:ArrayList<GoodsCate>){
        mCateList.clear()
        mCateList.addAll(data)
        var i =0
        // Removes everything from the inside out, always taking child 0 until each container is
        // empty. This clears the description text views, then the description column and photo in
        // each cell, then the cells and divider in each row, then the row itself.
        while(index_header_cat!!.childCount>0){
            val row = index_header_cat!!.getChildAt(0) as LinearLayout
            while (row.childCount>0){
                val ll = row.getChildAt(0)
                while (ll is LinearLayout && ll.childCount>0){
                    val lll=ll.getChildAt(0)
                    while (lll is LinearLayout && lll.childCount>0){
                        val index_cate_id=lll.getChildAt(0) as TextView
                        lll.removeView(index_cate_id)
                    }
                    ll.removeView(lll)
                }
                row.removeView(ll)
            }
            index_header_cat?.removeView(row)
        }
        for (cate in mCateList){
            // This width is the same on every pass. It is 5/7 of the display width, minus the x96
            // dimension, split three ways, and it is used as both the width and height of each
            // photo. For a width of 1080, the first step gives 771.
            var photoWidth = (F.mDisplayWidth.toDouble() / 7 * 5).toInt()
            photoWidth -= resources.getDimensionPixelSize(R.dimen.x96)
            photoWidth /= 3
            // A row is built only at odd indices. Its left cell shows the previous category (i -
            // 1) and its right cell shows the current one. With five categories, i = 1 builds (0,
            // 1), i = 3 builds (2, 3), and i = 4 falls to the single-cell branch below.
            if (i % 2 == 1) {
                val row = LinearLayout(context)
                // Each view's tag is a fixed base plus i, so all views in one row share the same
                // offset.
                row.tag = i + 10000
                row.background=resources.getDrawable(R.color.white)
                row.orientation = LinearLayout.HORIZONTAL
                row.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                index_header_cat?.addView(row)
                val row_item_ll = LinearLayout(context)
                row_item_ll.tag = i + 20000
                row_item_ll.setPadding(0, 12, 0, 12)
                row_item_ll.background=resources.getDrawable(R.drawable.sel_container_bg_gray)
                row_item_ll.gravity = Gravity.CENTER
                row_item_ll.orientation = LinearLayout.HORIZONTAL
                // Width 0 with weight 1 lets the two cells split the row evenly around the
                // fixed-width divider.
                row_item_ll.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                // The id is copied into a local before the listener is created, so each click
                // starts GoodsListActivity with this tile's own category id.
                val catId2 = mCateList[i - 1].catId
                row_item_ll.setOnClickListener(OnClickListener {

                    val intent = Intent(context, GoodsListActivity::class.java)
                    intent.putExtra(Key.CATEGORY_ID, catId2)
                    context.startActivity(intent)
                })
                row.addView(row_item_ll)
                val row_item_ll_desc = LinearLayout(context)
                row_item_ll_desc.tag = i + 30000
                // The description column has a fixed width of 280 pixels, and the padding above
                // uses raw pixels too. Neither scales with screen density.
                row_item_ll_desc.layoutParams = LayoutParams(280, LayoutParams.WRAP_CONTENT)
                row_item_ll_desc.orientation = LinearLayout.VERTICAL
                row_item_ll.addView(row_item_ll_desc)
                val index_cate_id = TextView(context)
                index_cate_id.tag = i + 41000
                // This text view holds the category id as text but is never shown. The two visible
                // lines are the name and the description.
                index_cate_id.visibility= View.GONE
                index_cate_id.text = mCateList[i - 1].catId.toString()
                index_cate_id.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                index_cate_id.textSize=23.33f
                index_cate_id.setTextColor(Color.parseColor("#35404C"))
                index_cate_id.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_id.setSingleLine()
                row_item_ll_desc.addView(index_cate_id)
                val index_cate = TextView(context)
                index_cate.tag = i + 42000
                index_cate.setTextColor(Color.BLACK)
                index_cate.text = mCateList[i - 1].catName
                index_cate.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                index_cate.textSize=13.0f
                index_cate.setTextColor(Color.parseColor("#35404C"))
                index_cate.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate.setSingleLine()
                row_item_ll_desc.addView(index_cate)
                val index_cate_desc = TextView(context)
                index_cate_desc.tag = i + 43000
                index_cate_desc.text = mCateList[i - 1].desc
                index_cate_desc.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_desc.setSingleLine()
                index_cate_desc.textSize=11.0f
                index_cate_desc.setTextColor(Color.parseColor("#999999"))
                row_item_ll_desc.addView(index_cate_desc)
                val index_cate_photo = ImageView(context)
                index_cate_photo.tag = i + 45000
                index_cate_photo.layoutParams = LayoutParams(photoWidth, photoWidth)
                ImageLoaderUtil.display(mCateList[i - 1].imageUrl,index_cate_photo,options)
                row_item_ll.addView(index_cate_photo)
                // A 2-pixel divider, filled with the divider color, separates the left and right
                // cells.
                val index_right_divide = View(context)
                index_right_divide.tag = i + 21000
                index_right_divide.layoutParams = LayoutParams(2, LayoutParams.MATCH_PARENT)
                index_right_divide.background = resources.getDrawable(R.color.divider)
                row.addView(index_right_divide)
                val row_item_ll_right = LinearLayout(context)
                // The right cell, after the divider, shows the current category.
                row_item_ll_right.tag = i + 20000
                row_item_ll_right.setPadding(0, 12, 0, 12)
                row_item_ll_right.background=resources.getDrawable(R.drawable.sel_container_bg_gray)
                row_item_ll_right.gravity = Gravity.CENTER
                row_item_ll_right.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                // The id is captured in a local so the click always refers to this iteration's
                // category.
                val catId = cate.catId
                row_item_ll_right.setOnClickListener(OnClickListener {

                    val intent = Intent(context, GoodsListActivity::class.java)
                    intent.putExtra(Key.CATEGORY_ID, catId)
                    context.startActivity(intent)
                })
                row.addView(row_item_ll_right)
                val row_item_ll_desc_right = LinearLayout(context)
                row_item_ll_desc_right.tag = i + 30000
                row_item_ll_desc_right.layoutParams = LayoutParams(280, LayoutParams.WRAP_CONTENT)
                row_item_ll_desc_right.orientation = LinearLayout.VERTICAL
                row_item_ll_right.addView(row_item_ll_desc_right)
                val index_cate_id_right = TextView(context)
                index_cate_id_right.tag = i + 41000
                index_cate_id_right.visibility= View.GONE
                index_cate_id_right.text = cate.catId.toString()
                row_item_ll_desc_right.addView(index_cate_id_right)
                val index_cate_right = TextView(context)
                index_cate_right.tag = i + 42000
                index_cate_right.text = cate.catName
                index_cate_right.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                index_cate_right.textSize=13.0f
                index_cate_right.setTextColor(Color.parseColor("#35404C"))
                index_cate_right.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_right.setSingleLine()
                row_item_ll_desc_right.addView(index_cate_right)
                val index_cate_desc_right = TextView(context)
                index_cate_desc_right.tag = i + 43000
                index_cate_desc_right.text = cate.desc
                index_cate_desc_right.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_desc_right.setSingleLine()
                index_cate_desc_right.textSize=11.0f
                index_cate_desc_right.setTextColor(Color.parseColor("#999999"))
                row_item_ll_desc_right.addView(index_cate_desc_right)
                val index_cate_photo_right = ImageView(context)
                index_cate_photo_right.tag = i + 45000
                index_cate_photo_right.layoutParams = LayoutParams(photoWidth, photoWidth)
                ImageLoaderUtil.display(cate.imageUrl,index_cate_photo_right,
                options)
                row_item_ll_right.addView(index_cate_photo_right)
            }
            // This branch runs only for the last category when the list size is odd. For a single
            // category, i = 0 and the size is 1, so that category still gets a row.
            if (i % 2 == 0 && mCateList.size%2==1&&i == (mCateList.size - 1)) {
                //增加1个额外的行
                val row = LinearLayout(context)
                row.tag = i + 10000
                row.background=resources.getDrawable(R.color.white)
                row.orientation = LinearLayout.HORIZONTAL
                row.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                index_header_cat?.addView(row)
                val row_item_ll_one = LinearLayout(context)
                row_item_ll_one.tag = i + 20000
                row_item_ll_one.setPadding(0, 12, 0, 12)
                row_item_ll_one.background=resources.getDrawable(R.drawable.sel_container_bg_gray)
                row_item_ll_one.gravity = Gravity.CENTER
                row_item_ll_one.orientation = LinearLayout.HORIZONTAL
                row_item_ll_one.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                val catId = cate.catId
                row_item_ll_one.setOnClickListener(OnClickListener {

                    val intent = Intent(context, GoodsListActivity::class.java)
                    intent.putExtra(Key.CATEGORY_ID, catId)
                    context.startActivity(intent)
                })
                row.addView(row_item_ll_one)
                val row_item_ll_desc_one = LinearLayout(context)
                row_item_ll_desc_one.tag = i + 30000
                row_item_ll_desc_one.layoutParams = LayoutParams(280, LayoutParams.WRAP_CONTENT)
                row_item_ll_desc_one.orientation = LinearLayout.VERTICAL
                row_item_ll_one.addView(row_item_ll_desc_one)
                val index_cate_id_one = TextView(context)
                index_cate_id_one.tag = i + 41000
                index_cate_id_one.visibility=GONE
                index_cate_id_one.text = cate.catId.toString()
                row_item_ll_desc_one.addView(index_cate_id_one)
                val index_cate_one = TextView(context)
                index_cate_one.tag = i + 42000
                index_cate_one.text = cate.catName
                index_cate_one.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                index_cate_one.textSize=13.0f
                index_cate_one.setTextColor(Color.parseColor("#35404C"))
                index_cate_one.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_one.setSingleLine()
                row_item_ll_desc_one.addView(index_cate_one)
                val index_cate_desc_one = TextView(context)
                index_cate_desc_one.tag = i + 43000
                index_cate_desc_one.text = cate.desc
                index_cate_desc_one.layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                index_cate_desc_one.setSingleLine()
                index_cate_desc_one.textSize=11.0f
                index_cate_desc_one.setTextColor(Color.parseColor("#999999"))
                row_item_ll_desc_one.addView(index_cate_desc_one)
                val index_cate_photo_one = ImageView(context)
                index_cate_photo_one.tag = i + 45000
                index_cate_photo_one.layoutParams = LayoutParams(photoWidth, photoWidth)
                ImageLoaderUtil.display(cate.imageUrl,index_cate_photo_one,
                    options)
                row_item_ll_one.addView(index_cate_photo_one)
                // Unlike the divider in paired rows, this one is filled white, so no line is drawn
                // beside the single cell.
                val index_left_divide = View(context)
                index_left_divide.tag = i + 21000
                index_left_divide.layoutParams = LayoutParams(2, LayoutParams.MATCH_PARENT)
                index_left_divide.background = resources.getDrawable(R.color.white)
                row.addView(index_left_divide)
                // The right cell gets no children and no click listener. It only takes up half the
                // row, so the single tile stays the same width as the tiles in paired rows.
                val row_item_ll_right = LinearLayout(context)
                row_item_ll_right.tag = i + 20000
                row_item_ll_right.setPadding(0, 12, 0, 12)
                row_item_ll_right.background=resources.getDrawable(R.drawable.sel_container_bg_gray)
                row_item_ll_right.gravity = Gravity.CENTER
                row_item_ll_right.orientation = LinearLayout.HORIZONTAL
                row_item_ll_right.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                row.addView(row_item_ll_right)
            }
            // i follows the index of cate in mCateList. The pairing above depends on this, since
            // it reads mCateList[i - 1] as the partner of cate.
            i++
        }
    }
}
