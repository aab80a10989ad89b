package app.ui.adapter

import android.content.Context
import android.widget.ImageView
import coil.target.ImageViewTarget
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.market.banking.entity.RecordBean
import com.win.fish.R
import l.w.e

class RecordAdapter(mContext: Context) : m.e.a.a.a.a<RecordBean, BaseViewHolder>(R.layout.item_apply_record) {
    override fun a(holder: BaseViewHolder, item: RecordBean) {
        val ivLogo: ImageView = holder.getView(R.id.iv_record_list_logo)
        val loader = l.a.a(ivLogo.context)
        val builder = e(ivLogo.context)
        builder.b_4 = item.logo
        builder.z = ImageViewTarget(ivLogo)
        builder.g_3 = k.p.a.a_2.T(arrayOf<l.z.b>(l.z.a(8f, 8f, 8f, 8f)))
        loader.a(builder.a())

        holder.setText(R.id.tv_record_list_name, item.proName)
        holder.setText(R.id.tv_record_list_quota, "预估额度（元）：" + item.hopeQuota)
    }
}
