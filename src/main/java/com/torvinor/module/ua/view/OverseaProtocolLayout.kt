/*
 * Builds a consent dialog inside a RelativeLayout. create() assembles a centered vertical card
 * from these sections: title, notice, agree-all row, three agreement rows, and refuse/accept
 * buttons. Each section appears only when the element manager reports it visible, with texts and
 * click actions from the Combo.OverseaProtocol elements and colors from Resources.gameResource.
 * The checkbox ImageViews are kept in fields, and onClick is the one listener for all of them: it
 * toggles the tapped box, syncs agree-all with the three agreement boxes, reports marketing
 * consent and refreshes the accept button's look. AcceptButtonClickListener gates acceptance on
 * the user agreement and privacy boxes. Each method first asks the static runtimeDirector whether
 * its index is redirected, and if so hands the call to invocationDispatch instead of running its
 * own body.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaRen.support.view.FlowLayout
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * The whole view tree is built during construction, so the checkbox and button fields are filled
 * before the constructor returns. The exception is fields whose section was hidden; those stay
 * null for the life of the view.
 */
class OverseaProtocolLayout(context: Context) : RelativeLayout(context), View.OnClickListener {

    companion object {
        /**
         * Shared by all instances of the layout. While it is null, every isRedirect check is false
         * and each method runs its own body. The indices 0 to 15 passed to it each name one method
         * of this class.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    /**
     * View ids for the four checkboxes. onClick tells taps apart by these values, and
     * createFormatTextHyperLinkText uses the three notice ids to pick the field that receives its
     * checkbox, so the four values must stay distinct.
     */
    private val allCheckboxId = 11
    private val noticeUaCheckboxId = 12
    private val noticePrivacyCheckboxId = 13
    private val noticeMarketingAgreementCheckboxId = 14

    /**
     * Resolved once per instance and declared before the init block, so it is set before create()
     * runs. Every section builder receives this same manager, and its elements supply the visible
     * texts and the callbacks for link, refuse, accept and marketing events.
     */
    private val elementsManager = ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol").elementsManager()

    /**
     * Each checkbox field stays null when its section is hidden. checkAllSelectorState treats a
     * missing box as selected, and the accept logic skips its gating when either required box is
     * missing.
     */
    private var allCheckBox: ImageView? = null // 全同意的checkbox
    private var userAgreementCheckBox: ImageView? = null // 用户协议checkbox
    private var userPrivacyCheckBox: ImageView? = null // 隐私协议checkbox
    private var marketingAgreementCheckBox: ImageView? = null // 营销协议checkbox

    private var acceptButton : Button? = null
    /**
     * The accept button's two looks, swapped by checkAgreeButtonState. The clickable one is the
     * normal/pressed selector built in createTwoButton.
     */
    private var acceptButtonUnClickableDrawable: Drawable? = null
    private var acceptButtonClickableDrawable: Drawable? = null

    init {
        create()
    }

    private fun create() {
        // When redirected, none of the body runs, so no section is added and no field is set
        // unless the dispatched code does it.
        if (runtimeDirector?.isRedirect(0)==true){
            runtimeDirector!!.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        val container = this
        // Sizes this view to its content; the card inside positions itself with its own
        // CENTER_IN_PARENT rule.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val parentView = createParent()

        // Sections are added in this fixed order from top to bottom. For the multi-key checks
        // below, each call passes every element key that its section reads, and the result of
        // UPTools.checkElementVisibility alone decides whether the section exists.
        if (UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Title")) {
            parentView.addView(createTitle(elementsManager))
        }
        if (UPTools.checkElementVisibility(elementsManager, "Combo.OverseaProtocol.Notice")) {
            parentView.addView(createTips(elementsManager))
        }
        // When this row is skipped, allCheckBox stays null, and the agree-all syncing in onClick
        // and checkAllSelectorState then does nothing.
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeAllCheckBox",
                "Combo.OverseaProtocol.AgreeAllTip"
            )
        ) {
            parentView.addView(createAllSelector(elementsManager))
        }
        // Skipping this row or the privacy row leaves its field null. checkAgreeButtonState then
        // never changes the accept button, and AcceptButtonClickListener accepts without looking
        // at any box.
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeUserAgreementCheckBox",
                "Combo.OverseaProtocol.AgreeUserAgreementTip",
                "Combo.OverseaProtocol.UserAgreementHyperLink",
                "Combo.OverseaProtocol.UserAgreementOptionalTip"
            )
        ) {
            parentView.addView(createNoticeUserAgreement(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox",
                "Combo.OverseaProtocol.AgreeUserPrivacyTip",
                "Combo.OverseaProtocol.UserPrivacyHyperLink",
                "Combo.OverseaProtocol.UserPrivacyOptionalTip"
            )
        ) {
            parentView.addView(createNoticePrivacy(elementsManager))
        }
        // When hidden, marketingAgreementCheckBox is null, and checkAllSelectorState counts it as
        // selected.
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AgreeMarketingCheckBox",
                "Combo.OverseaProtocol.AgreeMarketingTip",
                "Combo.OverseaProtocol.MarketingHyperLink",
                "Combo.OverseaProtocol.MarketingOptionalTip"
            )
        ) {
            parentView.addView(createNoticeMarketingAgreement(elementsManager))
        }
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.OverseaProtocol.AcceptButton",
                "Combo.OverseaProtocol.RefuseButton"
            )
        ) {
            // When hidden, acceptButton stays null, and the ?. updates in checkAgreeButtonState
            // have no effect.
            parentView.addView(createTwoButton(elementsManager))
        }

        container.addView(parentView)
        // Runs last, so the font is applied only after every section is in place under this view.
        setFont()
    }

    /**
     * Builds the card that holds every section: a vertical LinearLayout on a nine-patch
     * background, centered inside this RelativeLayout.
     */
    private fun createParent(): ViewGroup {
        if (runtimeDirector?.isRedirect(1)==true){
            return runtimeDirector!!.invocationDispatch(1, this, *ArrayHelper.EMPTY) as ViewGroup
        }
        val context = context
        val parentView = LinearLayout(context)
        parentView.orientation = LinearLayout.VERTICAL
        // Card width in scaled pixels is 642 in portrait and 794 otherwise. It is fixed at build
        // time, so a later orientation change does not resize an existing card.
        val width = ScreenUtils.getRealPx(context, if (ScreenUtils.isPortrait(getContext())) 642 else 794)

        val params = LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        parentView.layoutParams = params

        parentView.background = DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
        // There is no bottom padding; the button row's bottom margin of 50 gives the bottom
        // spacing. Without that row, the last visible section ends at the card's bottom edge.
        parentView.setPadding(
            ScreenUtils.getRealPx(context, 46),
            ScreenUtils.getRealPx(context, 30),
            ScreenUtils.getRealPx(context, 46),
            0
        )
        return parentView
    }

    /**
     * Centered both as a child of the card and within its own bounds, so a title that wraps to
     * several lines stays centered line by line.
     */
    private fun createTitle(elementsManager: IElementsManager): TextView {
        if (runtimeDirector?.isRedirect(2)==true){
            return runtimeDirector!!.invocationDispatch(2, this,elementsManager) as TextView
        }
        val context = context
        val titleTV = TextView(context)
        titleTV.text = elementsManager.getElement("Combo.OverseaProtocol.Title").text

        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 32).toFloat())

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        titleTV.layoutParams = params
        titleTV.gravity = Gravity.CENTER_HORIZONTAL

        val gameResource = com.torvinor.module.ua.Resources.gameResource
        // StringUtils.str2Hex turns the configured color string into an int. An empty or absent
        // entry falls back to the fixed color below, and every text color in this class follows
        // this same key-or-fallback pattern.
        if (!TextUtils.isEmpty(gameResource["titleColor"])) {
            titleTV.setTextColor(StringUtils.str2Hex(gameResource["titleColor"]).toInt())
        } else {
            titleTV.setTextColor(-0xCCCCCD)
        }

        return titleTV
    }

    private fun createTips(elementsManager: IElementsManager): ViewGroup {
        if (runtimeDirector?.isRedirect(3)==true){
            return runtimeDirector!!.invocationDispatch(3, this,elementsManager) as ViewGroup
        }
        val context = context

        val maxHeight = ScreenUtils.getRealPx(context, 59)
        // The notice goes inside a MaxHeightScrollView given a limit of 59 scaled pixels, so a
        // long notice can be read by scrolling inside the card. The scroll bar is hidden.
        val scrollView = MaxHeightScrollView(context, maxHeight)
        scrollView.isVerticalScrollBarEnabled = false
        val params = LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = ScreenUtils.getRealPx(getContext(), 24)
        scrollView.layoutParams = params
        val tipsView = createTipsView(elementsManager)
        scrollView.addView(tipsView)
        return scrollView
    }

    /**
     * Uses WordWrapTextView for the notice body. Its side margins of 14 match the 14 horizontal
     * inset that the checkbox rows below give their content.
     */
    private fun createTipsView(elementsManager: IElementsManager): TextView {
        if (runtimeDirector?.isRedirect(4)==true){
            return runtimeDirector!!.invocationDispatch(4, this,elementsManager) as TextView
        }
        val context = this.context
        val tipsTV = WordWrapTextView(context)
        tipsTV.text = elementsManager.getElement("Combo.OverseaProtocol.Notice").text
        tipsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = ScreenUtils.getRealPx(context, 14)
        params.rightMargin = ScreenUtils.getRealPx(context, 14)
        tipsTV.layoutParams = params

        val gameResource = com.torvinor.module.ua.Resources.gameResource
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            tipsTV.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            tipsTV.setTextColor(-0xCCCCCD)
        }

        return tipsTV
    }

    /**
     * 全选框
     */
    private fun createAllSelector(elementsManager: IElementsManager): LinearLayout {
        // This row appears only when the visibility check in create() passes; building it is what
        // makes allCheckBox non-null.
        if (runtimeDirector?.isRedirect(5)==true){
            return runtimeDirector!!.invocationDispatch(5, this,elementsManager) as LinearLayout
        }

        val context = this.context

        val parentLayout = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.rightMargin = ScreenUtils.getRealPx(getContext(), 14)
        params.topMargin = ScreenUtils.getRealPx(getContext(), 30)
        parentLayout.layoutParams = params
        parentLayout.orientation = LinearLayout.HORIZONTAL

        // Kept in a field so that onClick and checkAllSelectorState can read and set it later.
        this.allCheckBox = ImageView(context)
        allCheckBox?.id = allCheckboxId
        // A 56x42 touch area with padding of 14 and 7 leaves exactly 28x28 (56-14-14 and 42-7-7),
        // the size both drawables are scaled to. The image fills its slot while taps on the
        // padding still hit the checkbox.
        val selectorParams = LinearLayout.LayoutParams(ScreenUtils.getRealPx(context, 56), ScreenUtils.getRealPx(context, 42))
        selectorParams.gravity = Gravity.CENTER_VERTICAL
        allCheckBox?.setPadding(
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7),
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7)
        )
        allCheckBox?.layoutParams = selectorParams
        // Selector drawable whose image follows isSelected, switching between the unselected and
        // selected images. Toggling that flag in onClick is what changes what the user sees.
        val selectorDrawable = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28)),
            DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
        )
        allCheckBox?.setImageDrawable(selectorDrawable)
        allCheckBox?.setOnClickListener(this)
        // Starts unselected like the three agreement boxes, so the first tap on it selects all of
        // them.
        allCheckBox?.isSelected = false
        allCheckBox?.scaleType = ImageView.ScaleType.FIT_CENTER

        val textView = TextView(context)
        val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.gravity = Gravity.CENTER_VERTICAL
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = textParams
        textView.text = elementsManager.getElement("Combo.OverseaProtocol.AgreeAllTip").text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())

        val gameResource = com.torvinor.module.ua.Resources.gameResource
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xCCCCCD)
        }

        parentLayout.addView(allCheckBox)
        parentLayout.addView(textView)

        return parentLayout
    }

    /**
     * 用户协议文本
     */
    private fun createNoticeUserAgreement(elementsManager: IElementsManager): View {
        if (runtimeDirector?.isRedirect(6)==true){
            return runtimeDirector!!.invocationDispatch(6, this,elementsManager) as View
        }
        // The hyperlink element supplies both the middle link text and the action. The callback
        // looks the element up again when tapped and invokes it with an empty JSONObject and null.
        val root = createFormatTextHyperLinkText(
            this.noticeUaCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserAgreementTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserAgreementOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.UserAgreementHyperLink").invocation.invoke(JSONObject(), null) }
        )

        return root
    }

    /**
     * 隐私协议文本
     */
    private fun createNoticePrivacy(elementsManager: IElementsManager): View {
        if (runtimeDirector?.isRedirect(7)==true){
            return runtimeDirector!!.invocationDispatch(7, this,elementsManager) as View
        }
        // Same row shape as the user agreement row; the privacy id makes the checkbox land in
        // userPrivacyCheckBox, which the accept gating reads.
        val root = createFormatTextHyperLinkText(
            this.noticePrivacyCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeUserPrivacyTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.UserPrivacyHyperLink").invocation.invoke(JSONObject(), null) }
        )
        return root
    }

    /**
     * 营销协议文本
     */
    private fun createNoticeMarketingAgreement(elementsManager: IElementsManager): View {
        if (runtimeDirector?.isRedirect(8)==true){
            return runtimeDirector!!.invocationDispatch(8, this,elementsManager) as View
        }
        // The marketing id makes this checkbox land in marketingAgreementCheckBox, whose taps
        // onClick also reports through notifyMarketCheckStatue.
        val root = createFormatTextHyperLinkText(
            this.noticeMarketingAgreementCheckboxId,
            elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingTip").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").text,
            elementsManager.getElement("Combo.OverseaProtocol.MarketingOptionalTip").text,
            { elementsManager.getElement("Combo.OverseaProtocol.MarketingHyperLink").invocation.invoke(JSONObject(), null) }
        )
        return root
    }

    /**
     * 复用：用户协议、隐私协议、营销协议
     */
    private fun createFormatTextHyperLinkText(
        checkBoxId: Int,
        leftTipText: String?,
        hyperLinkText: String?,
        rightTipText: String?,
        callback: () -> Unit
    ): View {
        // A redirected call receives every argument, including the callback, in the order
        // declared.
        if (runtimeDirector?.isRedirect(9)==true){
            return runtimeDirector!!.invocationDispatch(9, this,checkBoxId,leftTipText,hyperLinkText,rightTipText,callback) as View
        }
        val context = context
        //中间的协议超链接文案
        val textViewTip = TextView(context)
        // The link text is drawn between the left and right texts inside the flow layout below.
        textViewTip.text = hyperLinkText
        textViewTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_VERTICAL
        textViewTip.layoutParams = params

        val gameResource = com.torvinor.module.ua.Resources.gameResource
        if (!TextUtils.isEmpty(gameResource["linkTextColor"])) {
            textViewTip.setTextColor(StringUtils.str2Hex(gameResource["linkTextColor"]).toInt())
        } else {
            textViewTip.setTextColor(-0xFF3C01)
        }

        // Clicks run the callback supplied by the caller. This view is not a checkbox, so a tap on
        // the link never reaches onClick and never changes any selection.
        textViewTip.setClickable(true)
        textViewTip.setOnClickListener(View.OnClickListener { callback() })

        val linearLayout = LinearLayout(context)
        val linearParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearParams.topMargin = ScreenUtils.getRealPx(getContext(), 20)
        linearParams.rightMargin = ScreenUtils.getRealPx(getContext(), 14)
        linearLayout.layoutParams = linearParams
        linearLayout.orientation = LinearLayout.HORIZONTAL

        val checkBox = ImageView(context)
        checkBox.scaleType = ImageView.ScaleType.FIT_CENTER
        val selectorDrawable = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(context, "sdk/image/common/unselected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28)),
            DrawableUtils.getDrawable(context, "sdk/image/common/selected_2.png", ScreenUtils.getRealPx(context, 28), ScreenUtils.getRealPx(context, 28))
        )
        checkBox.setImageDrawable(selectorDrawable)
        checkBox.id = checkBoxId
        checkBox.setPadding(
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7),
            ScreenUtils.getRealPx(context, 14),
            ScreenUtils.getRealPx(context, 7)
        )
        // Registers the checkbox in the field that matches its id. Any other id still yields a
        // working checkbox, but none of the sync or accept logic can see it.
        if (checkBoxId == noticeUaCheckboxId) {
            userAgreementCheckBox = checkBox
        } else if (checkBoxId == noticePrivacyCheckboxId) {
            userPrivacyCheckBox = checkBox
        } else if (checkBoxId == noticeMarketingAgreementCheckboxId) {
            marketingAgreementCheckBox = checkBox
        }
        val checkBoxParams = LinearLayout.LayoutParams(ScreenUtils.getRealPx(context, 56), ScreenUtils.getRealPx(context, 42))
        checkBoxParams.gravity = Gravity.CENTER_VERTICAL

        checkBox.layoutParams = checkBoxParams
        // All three agreement boxes share this layout's onClick, which tells them apart by the id
        // set above.
        checkBox.setOnClickListener(this)
        checkBox.setSelected(false)

        val flowLayout = FlowLayout(context)
        val flowParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Weight 1 gives the flow layout the row width left after the 56-wide checkbox, so the
        // three texts are laid out within that remaining width.
        flowParams.weight = 1f
        flowParams.gravity = Gravity.CENTER_VERTICAL
        flowLayout.layoutParams = flowParams

        val textView = TextView(context)
        val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.gravity = Gravity.CENTER_VERTICAL
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = textParams
        // The trailing space here and the leading space in lessTV keep the link apart from its
        // neighbours. With left text A, link L and right text R, the row shows "A ", "L" and " R"
        // side by side.
        textView.text = "$leftTipText "
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
        //左边的文案和右边的文案设置颜色
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xCCCCCD)
        }

        val lessTV = TextView(context)
        val lessTextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lessTextParams.gravity = Gravity.CENTER_VERTICAL
        lessTV.gravity = Gravity.CENTER_VERTICAL
        lessTV.layoutParams = lessTextParams
        lessTV.text = " $rightTipText"
        lessTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 24).toFloat())
        //左边的文案和右边的文案设置颜色
        if (!TextUtils.isEmpty(gameResource["clickDescColor"])) {
            lessTV.setTextColor(StringUtils.str2Hex(gameResource["clickDescColor"]).toInt())
        } else {
            lessTV.setTextColor(-0x99999A)
        }

        // The checkbox sits outside the flow layout, so the texts only ever use the space to its
        // right.
        linearLayout.addView(checkBox)
        flowLayout.addView(textView)
        flowLayout.addView(textViewTip)
        flowLayout.addView(lessTV)
        linearLayout.addView(flowLayout)

        return linearLayout
    }

    /**
     * 拒绝/接受按钮
     */
    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        if (runtimeDirector?.isRedirect(10)==true){
            return runtimeDirector!!.invocationDispatch(10, this,elementsManager) as LinearLayout
        }

        val context = context

        val parentLayout = LinearLayout(context)
        // A fixed row 80 high with side margins of 14. Each button has weight 1 and a margin of 14
        // on its inner side, so the two split the width equally with a gap of 28 between them.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80))
        params.leftMargin = ScreenUtils.getRealPx(getContext(), 14)
        params.topMargin = ScreenUtils.getRealPx(getContext(), 39)
        params.bottomMargin = ScreenUtils.getRealPx(getContext(), 50)
        params.rightMargin = ScreenUtils.getRealPx(getContext(), 14)
        parentLayout.layoutParams = params
        val refuseBtn = Button(context)
        // Clearing the state list animator removes any theme animation on state changes, leaving
        // the nine-patch selector alone to show the pressed state.
        refuseBtn.stateListAnimator = null
        val refuseParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        refuseParams.weight = 1F
        refuseParams.rightMargin = ScreenUtils.getRealPx(getContext(), 14)
        refuseBtn.layoutParams = refuseParams
        refuseBtn.text = elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").text

        val gameResource = com.torvinor.module.ua.Resources.gameResource
        if (!TextUtils.isEmpty(gameResource["refuseBottomColor"])) {
            refuseBtn.setTextColor(StringUtils.str2Hex(gameResource["refuseBottomColor"]).toInt())
        } else {
            refuseBtn.setTextColor(-0xFF3C01)
        }
        refuseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        refuseBtn.gravity = Gravity.CENTER
        val refusePressed = DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_frame_pressed.9.png", ScreenUtils.getRealPx(context, 80))
        val refuseNormal = DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_frame.9.png", ScreenUtils.getRealPx(context, 80))
        // When the pressed image is null, the button keeps only the normal frame and has no
        // pressed look.
        val refuseSelector = if (refusePressed != null) DrawableUtils.newSelector(refuseNormal, refusePressed) else refuseNormal
        refuseBtn.background = refuseSelector
        // Refuse is not gated by any checkbox; a tap invokes the refuse element's action directly
        // with an empty JSONObject.
        refuseBtn.setOnClickListener(View.OnClickListener {
            elementsManager.getElement("Combo.OverseaProtocol.RefuseButton").invocation.invoke(JSONObject(), null)
        })

        parentLayout.addView(refuseBtn)

        // Kept in a field so that checkAgreeButtonState can restyle it after each checkbox tap.
        acceptButton = Button(context)
        acceptButton?.stateListAnimator  = null
        val okParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        okParams.weight = 1F
        okParams.leftMargin = ScreenUtils.getRealPx(getContext(), 14)
        acceptButton?.layoutParams = okParams
        if (!TextUtils.isEmpty(gameResource["acceptBottomUnselectedColor"])) {
            acceptButton?.setTextColor(StringUtils.str2Hex(gameResource["acceptBottomUnselectedColor"]).toInt())
        } else {
            acceptButton?.setTextColor(-0x1)
        }
        acceptButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        acceptButton?.gravity = Gravity.CENTER

        val okPressed = DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_pressed.9.png", ScreenUtils.getRealPx(context, 80))
        val okNormal = DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn.9.png", ScreenUtils.getRealPx(context, 80))
        val okSelector = if (okPressed != null) DrawableUtils.newSelector(okNormal, okPressed) else okNormal
        acceptButtonUnClickableDrawable =DrawableUtils.getNineDrawableForMainStyleButton(context, "sdk/image/common/btn_unclick2.9.png",ScreenUtils.getRealPx(context, 80))
        // The button starts with the unclickable look and the unselected text color, yet it keeps
        // its click listener. AcceptButtonClickListener, not the view's enabled state, is what
        // blocks acceptance until the required boxes are selected.
        acceptButton?.background = acceptButtonUnClickableDrawable
        // Stored rather than applied; checkAgreeButtonState puts it on once both required boxes
        // are selected.
        acceptButtonClickableDrawable = okSelector
        acceptButton?.text = elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").text
        acceptButton?.setOnClickListener(AcceptButtonClickListener(this, elementsManager))
        // 默认状态下均未勾选，接受不可用。
        parentLayout.addView(acceptButton)
        return parentLayout
    }

    /**
     * 接受按钮：用户协议和隐私协议都勾选后才执行接受
     */
    private class AcceptButtonClickListener(
        private val layout: OverseaProtocolLayout,
        private val elementsManager: IElementsManager
    ) : View.OnClickListener {

        /**
         * Separate from the outer class's runtimeDirector; index 0 here refers only to this
         * onClick.
         */
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }

        /**
         * Reads the checkbox fields through the layout reference passed in. User agreement is
         * tested before privacy, and either unselected box shows the Common.Toast interface and
         * returns without accepting. If either box was never created, the whole check is skipped
         * and accept runs at once. The marketing box plays no part here.
         */
        override fun onClick(v: View?) {
            if (runtimeDirector?.isRedirect(0)==true){
                runtimeDirector!!.invocationDispatch(0, this,v)
                return
            }
            if ((layout.userAgreementCheckBox != null) && (layout.userPrivacyCheckBox != null)) {
                if (!(layout.userAgreementCheckBox as ImageView).isSelected) {
                    ReplaceableUIManager.showUserInterface("Common.Toast")
                    return
                }

                if (!(layout.userPrivacyCheckBox as ImageView).isSelected) {
                    ReplaceableUIManager.showUserInterface("Common.Toast")
                    return
                }
            }

            // The accept element is looked up at click time, not when the button was built.
            val invocation = elementsManager.getElement("Combo.OverseaProtocol.AcceptButton").invocation
            invocation.invoke(JSONObject(), null)
        }
    }

    /**
     * The font path depends on UAContext.getLanguage().
     */
    private fun setFont() {
        if (runtimeDirector?.isRedirect(11)==true){
            runtimeDirector!!.invocationDispatch(11, this, *ArrayHelper.EMPTY)
            return
        }
        // Any Exception from resolving or applying the font is logged through LogUtils.d and
        // swallowed, so the dialog still shows with the typeface the views already had.
        try {
            val fontPath = getFontEntirePath(context, UAContext.getLanguage())
            Tools.applyFont(this, fontPath, ComboFontManager.createTypeface(context), null)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    /**
     * The toggle happens first, so every step below sees the new state. Example: with all four
     * boxes unselected, a tap on agree-all makes it selected and sets the three agreement boxes to
     * selected. The marketing callback then receives checked=true, checkAllSelectorState computes
     * true, and the accept button switches to its clickable look.
     */
    override fun onClick(v: View) {
        if (runtimeDirector?.isRedirect(12)==true){
            runtimeDirector!!.invocationDispatch(12, this,v)
            return
        }
        v.isSelected = !v.isSelected
        val id = v.id
        if (id == allCheckboxId) {
            if (allCheckBox != null) {
                // Each agreement box copies the new agree-all state, overriding whatever the user
                // had set on it individually.
                userAgreementCheckBox?.isSelected = allCheckBox?.isSelected ?: true
                userPrivacyCheckBox?.isSelected = allCheckBox?.isSelected ?: true
                marketingAgreementCheckBox?.isSelected = allCheckBox?.isSelected ?: true
                // Marketing consent is also reported after a bulk change, passing the agree-all
                // box, whose state now equals the marketing box's. This call is made even when the
                // marketing row is hidden.
                notifyMarketCheckStatue(v)
            }
        } else if (id == noticeMarketingAgreementCheckboxId) {
            // Taps on the user agreement or privacy box send no callback; only the two refresh
            // calls below run for them.
            notifyMarketCheckStatue(v)
        }

        checkAllSelectorState()
        checkAgreeButtonState()
    }

    /**
     * Sends the passed view's selection to the marketing checkbox element's invocation as
     * {"checked": true} or {"checked": false}, with null as the second argument.
     */
    private fun notifyMarketCheckStatue(noticeMarketingAgreementCheckbox: View) {
        if (runtimeDirector?.isRedirect(13)==true){
            runtimeDirector!!.invocationDispatch(13, this,noticeMarketingAgreementCheckbox)
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("checked", noticeMarketingAgreementCheckbox.isSelected)
        val invocation = elementsManager.getElement("Combo.OverseaProtocol.AgreeMarketingCheckBox").invocation
        invocation.invoke(jsonObject, null)
    }

    /**
     * Missing boxes count as selected. With the marketing row hidden, selecting user agreement and
     * privacy is enough to turn agree-all on, and unselecting any box that exists turns it off.
     */
    private fun checkAllSelectorState() {
        if (runtimeDirector?.isRedirect(14)==true){
            runtimeDirector!!.invocationDispatch(14, this, *ArrayHelper.EMPTY)
            return
        }
        if (allCheckBox != null) {
            var selected = userAgreementCheckBox?.isSelected ?: true
            selected = selected && (userPrivacyCheckBox?.isSelected ?: true)
            selected = selected && (marketingAgreementCheckBox?.isSelected ?: true)

            allCheckBox?.isSelected = selected
        }
    }

    /**
     * Marketing is ignored here. When both required boxes exist and both are selected, the button
     * gets the clickable selector and the acceptBottomColor key; otherwise it gets the unclickable
     * frame and acceptBottomUnselectedColor. If either box is missing, nothing changes, and the
     * button keeps the look set in createTwoButton.
     */
    private fun checkAgreeButtonState() {
        if (runtimeDirector?.isRedirect(15) == true) {
            runtimeDirector!!.invocationDispatch(15, this, *ArrayHelper.EMPTY)
            return
        }
        // Copies the fields into locals so that the null checks below allow smart casts.
        val userAgreementCheckBox = this.userAgreementCheckBox
        val userPrivacyCheckBox = this.userPrivacyCheckBox
        if (userAgreementCheckBox != null && userPrivacyCheckBox != null) {

            val clickable = userAgreementCheckBox.isSelected && userPrivacyCheckBox.isSelected
            acceptButton?.background =  if (clickable) acceptButtonClickableDrawable else acceptButtonUnClickableDrawable
            val gameResource = com.torvinor.module.ua.Resources.gameResource
            val key = if (clickable) "acceptBottomColor" else "acceptBottomUnselectedColor"
            // When the chosen key has no entry, the same fixed fallback color is used for both
            // states, so only the background then tells them apart.
            if (!TextUtils.isEmpty(gameResource[key])) {
                acceptButton?.setTextColor(StringUtils.str2Hex(gameResource[key]).toInt())
            }else{
                acceptButton?.setTextColor(-0x1)
            }
        }

    }
}
