/*
 * Binds each RecordBean to an item_apply_record row, loading its logo into the row's ImageView
 * through loadLogo and showing the product name and the expected quota.
 */
package app.ui.adapter

import android.content.Context
import android.widget.ImageView
import coil.target.ImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.market.banking.entity.RecordBean
import com.win.fish.R

class RecordAdapter(mContext: Context) : BaseQuickAdapter<RecordBean, BaseViewHolder>(R.layout.item_apply_record) {
    override fun convert(holder: BaseViewHolder, item: RecordBean) {
        val ivLogo: ImageView = holder.getView(R.id.iv_record_list_logo)
        loadLogo(ImageViewTarget(ivLogo), item.logo)

        holder.setText(R.id.tv_record_list_name, item.proName)
        // The quota is appended to a fixed label by string concatenation, so a null hopeQuota
        // appears as the text "null".
        holder.setText(R.id.tv_record_list_quota, "预估额度（元）：" + item.hopeQuota)
    }
}
