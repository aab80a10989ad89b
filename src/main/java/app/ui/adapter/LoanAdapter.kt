package app.ui.adapter

import android.content.Context
import android.widget.ImageView
import coil.target.ImageViewTarget
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.market.banking.entity.LoanData
import com.win.fish.R
import l.w.e

class LoanAdapter(mContext: Context) : m.e.a.a.a.a<LoanData, BaseViewHolder>(R.layout.item_loan) {
    override fun a(holder: BaseViewHolder, item: LoanData) {
        val ivLogo: ImageView = holder.getView(R.id.iv_loan_logo)

        val loader = l.a.a(ivLogo.context)
        val builder = e(ivLogo.context)
        builder.b_4 = item.logo
        builder.z = ImageViewTarget(ivLogo)
        builder.g_3 = k.p.a.a_2.T(arrayOf<l.z.b>(l.z.a(8f, 8f, 8f, 8f)))
        loader.a(builder.a())

        holder.setText(R.id.tv_loan_title, item.name)
        holder.setText(
            R.id.tv_loan_money, if (item.amountRange!!.contains("-"))
                item.amountRange!!.split("-")[1] else item.amountRange
        )
        holder.setText(R.id.tv_loan_rate, item.rate)
        holder.setText(R.id.tv_loan_deadline, item.successRate)
    }
}
