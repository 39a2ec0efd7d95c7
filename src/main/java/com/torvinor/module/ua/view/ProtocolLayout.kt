/*
 * Builds a consent dialog view: a centred vertical card holding an optional title, a notice text
 * with clickable links and a row with refuse and accept buttons. Each part's text, visibility
 * check and click action come from one IElementsManager fetched for "Combo.Protocol", and colours
 * come from Resources.getGameResource() with fixed fallbacks. Everything is built in init through
 * create, which adds the parts in order title, tips, buttons, then attaches the card and applies
 * the font last. Every click passes an empty JSONObject and null to the matching element's
 * invocation.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

/**
 * All work happens in the constructor; the class exposes no members of its own, so a caller only
 * creates it and adds it to a window or parent.
 */
class ProtocolLayout(context: Context) : RelativeLayout(context) {

        init {
            create()
        }

        private fun create() {
            // The outer layout only wraps its content; the card inside is centred by its own
            // CENTER_IN_PARENT rule.
            layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            val parentLayout = createParent()
            // Fetched once and handed to every builder, so all parts read their text and actions
            // from the same element set by key name.
            val elementsManager: IElementsManager = ReplaceableUIManager
                    .getInterfaceEvent("Combo.Protocol")
                    .elementsManager()
            //title
            if (UPTools.checkElementVisibility(elementsManager, "Combo.Protocol.Title")) {
                parentLayout.addView(createTitle(elementsManager))
            }
            //tips
            if (UPTools.checkElementVisibility(
                        elementsManager,
                        "Combo.Protocol.Notice",
                        "Combo.Protocol.UserAgreementHyperLink",
                        "Combo.Protocol.UserPrivacyHyperLink",
                        "Combo.Protocol.MinorsHyperLink",
                        "Combo.Protocol.ThirdPrivacyHyperLink"
                )
            ) {
                // Every one of the five keys passed to the check is read with getElement inside
                // createTips, whatever the check decided about each key.
                parentLayout.addView(createTips(elementsManager))
            }
            //refuse and accept buttons
            if (UPTools.checkElementVisibility(
                        elementsManager,
                        "Combo.Protocol.AcceptButton",
                        "Combo.Protocol.RefuseButton"
                )
            ) {
                parentLayout.addView(createTwoButton(elementsManager))
            }
            addView(parentLayout)
            // Runs after every child is added, so Tools.applyFont receives the finished view tree
            // rather than an empty layout.
            setFont()

        }

        private fun createParent(): ViewGroup {
            val parentLayout: LinearLayout = LinearLayout(context)
            parentLayout.orientation = LinearLayout.VERTICAL
            // The card width is 642 in portrait and 794 in landscape, passed through
            // ScreenUtils.getRealPx before it is used as a pixel width.
            val width: Int = ScreenUtils.getRealPx(
                    context,

                    if (ScreenUtils.isPortrait(context)) 642 else 794
            )
            val params = RelativeLayout.LayoutParams(
                    width,
                    LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            parentLayout.layoutParams = params
            parentLayout.background =
                    DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
            // The bottom padding is 0 because the button row adds its own bottomMargin of 50
            // scaled units.
            parentLayout.setPadding(
                    ScreenUtils.getRealPx(context, 46),
                    ScreenUtils.getRealPx(context, 60),
                    ScreenUtils.getRealPx(context, 46),
                    0
            )
            return parentLayout
        }

        private fun createTitle(elementsManager: IElementsManager): TextView {
            val titleTV = TextView(context)
            val title = elementsManager.getElement("Combo.Protocol.Title").text
            titleTV.text = title
            // COMPLEX_UNIT_PX is used because getRealPx already returns pixels, so the size is not
            // scaled a second time.
            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 32).toFloat())
            val tempParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            tempParams.gravity = Gravity.CENTER_HORIZONTAL
            titleTV.layoutParams = tempParams
            titleTV.gravity = Gravity.CENTER_HORIZONTAL
            val gameResource: Map<String, String> = Resources.getGameResource()
            // The colour string is only converted when the map has a non-empty "titleColor"; a
            // missing key gives null, which TextUtils.isEmpty treats as empty.
            if (!TextUtils.isEmpty(gameResource["titleColor"])) {
                titleTV.setTextColor(
                        StringUtils.str2Hex(
                                gameResource["titleColor"]
                        ).toInt()
                )
            } else {
                // As a 32-bit ARGB value -0xcccccd is 0xFF333333, an opaque dark grey; the same
                // value is the tips fallback.
                titleTV.setTextColor(-0xcccccd)
            }
            return titleTV
        }

        private fun createTips(elementsManager: IElementsManager): TextView {
            val tips = TextView(context)
            val gameResource: Map<String, String> = Resources.getGameResource()
            if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
                tips.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
            } else {
                tips.setTextColor(-0xcccccd)
            }
            val element = elementsManager.getElement("Combo.Protocol.Notice")
            val text = element.text
            val tips1 = elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").text
            val tips2 = elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").text
            val tips3 = elementsManager.getElement("Combo.Protocol.MinorsHyperLink").text
            val tips4 = elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").text
            // The Notice text is the format string and the four link texts fill its placeholders.
            // For example "Agree to %1$s and %2$s" with "Terms" and "Privacy" gives "Agree to
            // Terms and Privacy". Extra arguments are ignored, but more placeholders than four
            // arguments make String.format throw.
            val noticeTv = String.format(text.toString(), tips1, tips2, tips3, tips4)
            val spannableString = SpannableStringBuilder(noticeTv)
            // Each call searches the formatted text for one link string and, if it is found, marks
            // that range as clickable with its own action.
            hyperlink(noticeTv, spannableString, tips1.toString()) {
                elementsManager
                        .getElement("Combo.Protocol.UserAgreementHyperLink")
                        .invocation.invoke(JSONObject(), null)
            }
            hyperlink(noticeTv, spannableString, tips2.toString()) {
                elementsManager
                        .getElement("Combo.Protocol.UserPrivacyHyperLink")
                        .invocation.invoke(JSONObject(), null)
            }
            hyperlink(noticeTv, spannableString, tips3.toString()) {
                elementsManager
                        .getElement("Combo.Protocol.MinorsHyperLink")
                        .invocation.invoke(JSONObject(), null)
            }
            hyperlink(noticeTv, spannableString, tips4.toString()) {
                elementsManager
                        .getElement("Combo.Protocol.ThirdPrivacyHyperLink")
                        .invocation.invoke(JSONObject(), null)
            }
            tips.text = spannableString
            // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpans,
            // so none of the links would react.
            tips.movementMethod = LinkMovementMethod.getInstance()
            tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
            val params =
                LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            params.leftMargin = ScreenUtils.getRealPx(context, 14)
            params.rightMargin = ScreenUtils.getRealPx(context, 14)
            tips.layoutParams = params
            return tips
        }

        /**
         * Marks only the first occurrence of hyperLinkString in noticeContent. If either string is
         * empty, or the link text is not found, the builder is left unchanged. noticeContent and
         * spanContent must hold the same text so the indexes line up.
         */
        private fun hyperlink(noticeContent: String, spanContent: SpannableStringBuilder, hyperLinkString: String, block: () -> Unit) {
            if (!TextUtils.isEmpty(noticeContent) && !TextUtils.isEmpty(hyperLinkString)) {
                // The search is case-sensitive and starts at 0, so when two link texts are equal
                // both spans land on the same first match.
                val index = noticeContent.indexOf(hyperLinkString, 0, false)
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        block()
                    }

                    // Called whenever the span is drawn, so the link colour is read from the game
                    // resource map at draw time rather than once.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        val gameResource: Map<String, String> = Resources.getGameResource()
                        when {
                            !TextUtils.isEmpty(gameResource["linkTextColor"]) -> {
                                ds.color = StringUtils.str2Hex(
                                    gameResource["linkTextColor"]
                                ).toInt()
                            }
                            else -> {
                                // As ARGB, -0xff3c01 is 0xFF00C3FF; the refuse button uses the
                                // same fallback colour.
                                ds.color = -0xff3c01
                            }
                        }
                        // The underline is turned off after super sets it, so links are shown by
                        // colour alone.
                        ds.isUnderlineText = false
                    }
                }
                // indexOf returns -1 when the text is missing, which skips both spans. For example
                // "Terms" found at 9 covers 9 to 14.
                if (index >= 0) {
                    spanContent.setSpan(
                            clickableSpan,
                            index,
                            index + hyperLinkString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The size span uses the same scaled 28 as the tips text, so link text matches
                    // the surrounding notice size.
                    spanContent.setSpan(
                            AbsoluteSizeSpan(ScreenUtils.getRealPx(context, 28)),
                            index, index + hyperLinkString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        /**
         * Any exception while resolving or applying the font is only logged, so the dialog still
         * shows with the default typeface.
         */
        private fun setFont() {
            try {
                val fontPath: String = getFontEntirePath(
                    context,
                    UAContext.getLanguage()
                )
                Tools.applyFont(
                        this,
                        fontPath,
                        ComboFontManager.createTypeface(context),
                        null
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }

        /**
         * The row is horizontal by LinearLayout default and 80 scaled units tall. Both buttons use
         * weight 1 with MATCH_PARENT width, so they share the row equally. Their inner margins of
         * 14 each leave a gap of 28 between them.
         */
        private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
            val parentLayout = LinearLayout(context)
            val params = LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    ScreenUtils.getRealPx(context, 80)
            )
            params.topMargin = ScreenUtils.getRealPx(context, 60)
            params.leftMargin = ScreenUtils.getRealPx(context, 14)
            params.rightMargin = ScreenUtils.getRealPx(context, 14)
            params.bottomMargin = ScreenUtils.getRealPx(context, 50)
            parentLayout.layoutParams = params

            val refuseButton = Button(context)
            // Clearing the state list animator drops the platform's default press elevation, so
            // only the drawable selector shows the pressed state.
            refuseButton.stateListAnimator = null
            val params1 = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1f
            )
            params1.rightMargin = ScreenUtils.getRealPx(context, 14)
            refuseButton.layoutParams = params1
            refuseButton.text = elementsManager.getElement("Combo.Protocol.RefuseButton").text
            val gameResource: Map<String, String> = Resources.getGameResource()
            when {
                !TextUtils.isEmpty(
                    gameResource["refuseBottomColor"]
                ) -> {
                    refuseButton.setTextColor(
                            StringUtils.str2Hex(
                                gameResource["refuseBottomColor"]
                            ).toInt()
                    )
                }
                else -> {
                    refuseButton.setTextColor(-0xff3c01)
                }
            }
            refuseButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenUtils.getRealPx(context, 28).toFloat()
            )
            refuseButton.gravity = Gravity.CENTER
            val refuseButtonPressed: Drawable? =
                    DrawableUtils.getNineDrawableForMainStyleButton(
                        context,
                        "sdk/image/common/btn_frame_pressed.9.png",
                        ScreenUtils.getRealPx(context, 80)
                    )
            val refuseButtonNormal: Drawable? =
                    DrawableUtils.getNineDrawableForMainStyleButton(
                        context,
                        "sdk/image/common/btn_frame.9.png", ScreenUtils.getRealPx(context, 80)
                    )
            // When the pressed image cannot be loaded the button keeps the plain frame; otherwise
            // newSelector gets the normal drawable first and the pressed one second.
            refuseButton.background = when (refuseButtonPressed) {
                null -> refuseButtonNormal
                else -> DrawableUtils.newSelector(refuseButtonNormal, refuseButtonPressed)
            }
            // The element is looked up again on click rather than captured, so the action reflects
            // whatever elementsManager returns at tap time.
            refuseButton.setOnClickListener {
                elementsManager
                        .getElement("Combo.Protocol.RefuseButton")
                        .invocation.invoke(JSONObject(), null)
            }
            parentLayout.addView(refuseButton)

            val acceptButton = Button(context)
            acceptButton.stateListAnimator = null
            val params2 = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1f
            )
            params2.leftMargin = ScreenUtils.getRealPx(context, 14)
            acceptButton.layoutParams = params2
            if (!TextUtils.isEmpty(gameResource["acceptBottomColor"])) {
                acceptButton.setTextColor(
                        StringUtils.str2Hex(
                                gameResource["acceptBottomColor"]
                        ).toInt()
                )
            } else {
                // -0x1 is 0xFFFFFFFF, opaque white, the default accept text colour.
                acceptButton.setTextColor(-0x1)
            }
            acceptButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ScreenUtils.getRealPx(context, 28).toFloat()
            )
            acceptButton.gravity = Gravity.CENTER
            val acceptButtonPressed: Drawable? =
                    DrawableUtils.getNineDrawableForMainStyleButton(
                        context,
                        "sdk/image/common/btn_pressed.9.png",
                        ScreenUtils.getRealPx(context, 80)
                    )
            val acceptButtonNormal: Drawable? =
                    DrawableUtils.getNineDrawableForMainStyleButton(
                        context,
                        "sdk/image/common/btn.9.png",
                        ScreenUtils.getRealPx(context, 80)
                    )
            // The same fallback as the refuse button: without a pressed image the accept button
            // shows its normal background only.
            acceptButton.background =
                    if (acceptButtonPressed == null) {
                        acceptButtonNormal
                    } else {
                        DrawableUtils.newSelector(
                            acceptButtonNormal,
                            acceptButtonPressed
                        )
                    }
            acceptButton.text = elementsManager.getElement("Combo.Protocol.AcceptButton").text
            // Accept, like refuse, only calls the element's invocation; this view neither removes
            // itself nor records the choice.
            acceptButton.setOnClickListener {
                elementsManager
                        .getElement("Combo.Protocol.AcceptButton")
                        .invocation.invoke(JSONObject(), null)
            }
            parentLayout.addView(acceptButton)

            return parentLayout
        }
    }
