/*
 * Registers every element of the oversea agreement screen on a replaceable UI event and then shows
 * it. The user and privacy rows show when the user is new or must check again, and the marketing
 * row shows when an entity is given. The agree-all controls show only when both kinds of row show.
 * The accept handler closes the screen and reports the marketing checkbox state saved by the
 * checkbox handler, while a refusal first goes through a confirm dialog.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.DialogUIEvent.Companion.openAgreement
import com.torvinor.module.ua.DialogUIEvent.Companion.string
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.view.OverseaProtocolLayout
import com.torvinor.support.basewebview.R
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * The agreement screen (OverseaProtocolLayout) of the oversea flow: the user and privacy rows when
 * the agreement is new to the user or updated, the marketing row when the server asks about one.
 */
internal object OverseaProtocolManager {
    private const val ID = "Combo.OverseaProtocol"

    fun showAgreement(
        uid: String?,
        token: String?,
        isNewUser: Boolean,
        needCheckUserAgreement: Boolean,
        marketingAgreementEntity: MarketingAgreementEntity?
    ) {
        val event = DialogUIEvent.of(ID) { OverseaProtocolLayout(it) }
        val ua = isNewUser || needCheckUserAgreement
        val marketing = marketingAgreementEntity != null
        // Written by the marketing checkbox handler and read by the accept handler, so it holds
        // the last checked value sent before accepting, and false when none was sent.
        var marketingChecked = false
        event.element("Title", string(if (needCheckUserAgreement) R.string.ua_protocol_title_updated else R.string.ua_protocol_title))
        event.element("Notice", string(R.string.ua_oversea_notice))
        event.element("AgreeAllCheckBox", "", ua && marketing)
        event.element("AgreeAllTip", string(R.string.ua_agree_all), ua && marketing)
        val rows = listOf(
            Triple("UserAgreement", R.string.ua_user_agreement, ua),
            Triple("UserPrivacy", R.string.ua_privacy_policy, ua),
            Triple("Marketing", R.string.ua_marketing_agreement, marketing)
        )
        for ((row, name, visible) in rows) {
            // Element ids are built from the row name; for row Marketing they are
            // AgreeMarketingCheckBox, AgreeMarketingTip, MarketingHyperLink and
            // MarketingOptionalTip.
            event.element("Agree${row}CheckBox", "", visible) { if (row == "Marketing") marketingChecked = it.optBoolean("checked") }
            event.element("Agree${row}Tip", string(R.string.ua_agree_to), visible)
            event.element("${row}HyperLink", string(name), visible) {
                when (row) {
                    "UserAgreement" -> openAgreement(1)
                    "UserPrivacy" -> openAgreement(2)
                    else -> openAgreement(3, marketingAgreementEntity?.url)
                }
            }
            event.element("${row}OptionalTip", string(if (row == "Marketing") R.string.ua_optional else R.string.ua_required), visible)
        }
        // Sets the text of the shared toast only when that event is already registered; otherwise
        // the lookup throws and the text is skipped.
        try {
            ReplaceableUIManager.getInterfaceEvent("Common.Toast").element("Notice", string(R.string.ua_check_required))
        } catch (e: IllegalStateException) {
        }
        event.element("AcceptButton", string(R.string.ua_accept)) {
            ReplaceableUIManager.closeUserInterface(ID)
            UserAgreementHandler.instance.onAccept(marketing, uid, token, marketingAgreementEntity, marketingChecked)
        }
        event.element("RefuseButton", string(R.string.ua_refuse)) {
            DialogUIEvent.confirmRefuse {
                ReplaceableUIManager.closeUserInterface(ID)
                UserAgreementHandler.instance.onRefuse(uid)
            }
        }
        ReplaceableUIManager.showUserInterface(ID)
    }
}
