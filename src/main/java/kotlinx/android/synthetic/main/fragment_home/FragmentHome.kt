/*
 * Typed lookups of fragment_home's views, as extension properties on every Fragment. Each read
 * calls requireView, which throws IllegalStateException before onCreateView has returned a view or
 * after the view is destroyed. Each read also runs a fresh findViewById with no caching, so a view
 * used repeatedly is best kept in a local. On a fragment whose layout lacks the id, the lookup
 * yields null and the non-null type fails.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.win.fish.R

// The views of fragment_home by their ids, as HomeFragment reads them (written by hand: no
// compiler plugin makes them in this build).
val Fragment.ll_home: LinearLayout get() = requireView().findViewById(R.id.ll_home)
val Fragment.flHomeTitle: FrameLayout get() = requireView().findViewById(R.id.flHomeTitle)
val Fragment.tv_home_title: TextView get() = requireView().findViewById(R.id.tv_home_title)
val Fragment.smart_home: SmartRefreshLayout get() = requireView().findViewById(R.id.smart_home)
val Fragment.rl_home_banner: RelativeLayout get() = requireView().findViewById(R.id.rl_home_banner)
val Fragment.tv_home_amount: TextView get() = requireView().findViewById(R.id.tv_home_amount)
val Fragment.tvHomeBannerExplanation: TextView get() = requireView().findViewById(R.id.tvHomeBannerExplanation)
val Fragment.recycler_home_hot: RecyclerView get() = requireView().findViewById(R.id.recycler_home_hot)
