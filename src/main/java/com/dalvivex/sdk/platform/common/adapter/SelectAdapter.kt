/*
 * Drives an account-picker list with one row per saved account, followed by a single footer row
 * that opens another account-login screen. getItemViewType marks the position equal to the list
 * size as FOOT, and onCreateViewHolder builds a SelectView for NORMAL rows and a styled text view
 * for any other type. onBindViewHolder wires the clicks: a row click passes its account to
 * listener, and the row's right-hand control passes the position and account to deleteListener. A
 * null list still shows the footer.
 */
package com.dalvivex.sdk.platform.common.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.SelectView
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.AccountEntity

class SelectAdapter(
    private val context: Context,
    private val data: MutableList<AccountEntity>?,
    private val listener: (entity: AccountEntity) -> Unit,
    private val deleteListener: (position: Int, entity: AccountEntity) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every viewType other than NORMAL, in practice FOOT, gets the footer text view.
        if (viewType == NORMAL) {
            return SelectViewHolder(SelectView(context))
        }
        return OtherSelectViewHolder(createOtherLogin())
    }

    override fun getItemViewType(position: Int): Int {
        // With three accounts, positions 0 to 2 are NORMAL and position 3, equal to the size, is
        // FOOT. With a null list, position 0 is FOOT.
        return if (position == (data?.size ?: 0)) {
            FOOT
        } else {
            NORMAL
        }
    }

    override fun getItemCount(): Int {
        // one extra footer item for "another account"
        return (data?.size ?: 0) + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectViewHolder) {
            // Only NORMAL positions reach here, and those exist only when the list is non-null.
            val entity = data!![position]
            holder.view.setOnClickListener {
                // The list is read again at click time, using the position captured when the row
                // was bound.
                listener.invoke(data[position])
            }
            holder.view.setRightClickListener {
                // Passes the position and entity captured at bind time, so callers removing the
                // item get the index as it was then.
                deleteListener.invoke(position, entity)
            }

            holder.view.setContent(entity.getTipsAccount(true), entity.loginNotice, entity.icon)
        } else if (holder is OtherSelectViewHolder) {
            holder.view.text = OSTools.getString("another_account")
            holder.view.setOnClickListener {
                // The footer's text and click action are set on every bind, independent of the
                // account list.
                ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
            }
        }
    }

    private fun createOtherLogin(): TextView {
        val otherLogin = WordWrapTextView(context)
        // Full width, with a height of 82 design units converted to pixels.
        otherLogin.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 82f))
        (DrawableUtils.getNineDrawable(
                context,
                Icon.getIconPath("sdk/image/mdkos/normal/select_bg.9.png")
        )).let {
            // A missing nine-patch image falls back to a white rounded background with a 1-unit
            // #E6E6E6 border.
            if (it != null) {
                otherLogin.background = it
            } else {
                otherLogin.background = RoundCorner(context, Color.WHITE, 0, ScreenUtils.getDesignPx(context, 1f), Color.parseColor("#E6E6E6"))
            }
        }
        otherLogin.gravity = Gravity.CENTER
        otherLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 24f).toFloat())
        otherLogin.setTextColor(Color.parseColor("#FF00C3FF"))
        // A font failure is only logged, and the view keeps its default typeface.
        try {
                    val typeface = ComboFontManager.createTypeface(context)
                    Tools.applyFont(otherLogin, SdkConfig.getInstance().fontsPath, typeface)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
        // A per-game resource map is looked up by this class's name. Its otherLoginColor entry
        // replaces the default blue set above, so it must come after that call.
        val resources = SdkConfig.getInstance().getCurrentGameResource(javaClass.name)
        if (!TextUtils.isEmpty(resources["otherLoginColor"])) {
            // The string is parsed by str2Hex and converted to an Int color.
            otherLogin.setTextColor(StringUtils.str2Hex(resources["otherLoginColor"]!!).toInt())
        }
        return otherLogin
    }

    class SelectViewHolder(val view: SelectView) : RecyclerView.ViewHolder(view)

    class OtherSelectViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    companion object {
        const val NORMAL = 0x01
        const val FOOT = 0x02
    }

}
