/*
 * Binds each LoanData to an item_loan row: the logo is loaded into the row's ImageView through
 * loadLogo with an ImageViewTarget, and the name, top of the amount range, rate and successRate
 * fill the text views.
 */
package app.ui.adapter

import android.content.Context
import android.widget.ImageView
import coil.target.ImageViewTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.market.banking.entity.LoanData
import com.win.fish.R

class LoanAdapter(mContext: Context) : BaseQuickAdapter<LoanData, BaseViewHolder>(R.layout.item_loan) {
    override fun convert(holder: BaseViewHolder, item: LoanData) {
        val ivLogo: ImageView = holder.getView(R.id.iv_loan_logo)

        loadLogo(ImageViewTarget(ivLogo), item.logo)

        holder.setText(R.id.tv_loan_title, item.name)
        // amountRange must be non-null here; a range such as "1000-50000" shows only the part
        // after the first dash, "50000", while a value without a dash is shown unchanged.
        holder.setText(
            R.id.tv_loan_money, if (item.amountRange!!.contains("-"))
                item.amountRange!!.split("-")[1] else item.amountRange
        )
        holder.setText(R.id.tv_loan_rate, item.rate)
        holder.setText(R.id.tv_loan_deadline, item.successRate)
    }
}
