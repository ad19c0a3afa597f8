/*
 * Builds card layout configurations for the scan UI and serializes them to JSON with Gson. Each
 * build function assembles the same standard header (circular icon, title, optional description).
 * It then adds a one-button action row, an animated icon component, or nothing. Callers build a
 * config first and then pass it to the matching toJson function.
 */
package com.oplus.securepay.scan.ui.templates

import androidx.annotation.Keep
import com.google.gson.Gson
import com.oplus.securepay.scan.ui.components.ActionsLayout
import com.oplus.securepay.scan.ui.components.AnimConfig
import com.oplus.securepay.scan.ui.components.IconConfig
import com.oplus.securepay.scan.ui.components.IconInnerWrapper
import com.oplus.securepay.scan.ui.components.IconWrapper
import com.oplus.securepay.scan.ui.components.LabelButton
import com.oplus.securepay.scan.ui.components.LabelTextConfig
import com.oplus.securepay.scan.ui.components.StandardLayout
import com.oplus.securepay.util.SecurePayLog

object CardTemplate {

    /**
     * One Gson instance is shared by all three serializers; Gson instances are thread-safe, so
     * concurrent calls can reuse it.
     */
    private val gson = Gson()

    @JvmStatic
    fun fixedConfigToJson(config: FixedCardConfig): String {
        // Any Throwable from serialization is caught and logged, and the caller receives "{}"
        // instead of an exception.
        return runCatching { gson.toJson(config) }
            .onFailure { e -> SecurePayLog.errorWithException("CardTemplate", "[toJson] error: ${e.message}", e) }
            .getOrDefault("{}")
    }

    @JvmStatic
    fun fixingConfigToJson(config: FixingCardConfig): String {
        return runCatching { gson.toJson(config) }
            .onFailure { e -> SecurePayLog.errorWithException("CardTemplate", "[toJson] error: ${e.message}", e) }
            .getOrDefault("{}")
    }

    @JvmStatic
    fun cardConfigToJson(config: CardConfig): String {
        return runCatching { gson.toJson(config) }
            .onFailure { e -> SecurePayLog.errorWithException("CardTemplate", "[toJson] error: ${e.message}", e) }
            .getOrDefault("{}")
    }

    @JvmStatic
    fun buildCardConfig(
        title: String,
        description: String?,
        iconName: String?,
        buttons: List<String>,
        buttonAction: String?
    ): CardConfig {
        // A null iconName is interpolated as the text null, so the path becomes "drawable/null".
        val iconPath = "drawable/$iconName"

        val iconConfig = IconConfig(
            icon = iconPath,
            size = 1,
            shape = "circle"
        )
        // A present description becomes one row holding one label (a list containing one list); a
        // null description leaves labels null.
        val primaryData = StandardLayout(
            type = "t_standard",
            icon = IconWrapper(iconConfig),
            title = LabelTextConfig(
                text = title,
                type = "TEXT",
                style = "TEXT"
            ),
            labels = description?.let { listOf(listOf(LabelTextConfig(it))) }
        )
        // Only the first button is shown
        val subData = if (buttons.isNotEmpty()) {
            // buttonAction is passed through as the button's intent and may be null.
            val labelButton = LabelButton(
                text = buttons[0],
                state = "ON",
                type = "TEXT_LABEL",
                style = "middle",
                bgColor = "color/color_white",
                intent = buttonAction
            )
            ActionsLayout(
                type = "t_actions",
                btns = listOf(labelButton)
            )
        } else {
            // With an empty buttons list there is no action row; Gson omits null fields by
            // default, so subData is absent from the JSON.
            null
        }

        return CardConfig(
            primaryData = primaryData,
            subData = subData
        )
    }

    fun buildFixedConfig(
        title: String,
        description: String?,
        iconName: String?,
        animName: String?
    ): FixedCardConfig {
        // The path scheme matches buildCardConfig, so iconName only affects the header icon.
        val drawable_path = "drawable/$iconName"
        // The component icon always uses the drawable image_safe_pan with size 1; only animName
        // varies, and it is wrapped in an AnimConfig with the value 1.
        return FixedCardConfig(
            primaryData = StandardLayout(
                type = "t_standard",
                icon = IconWrapper(IconConfig(drawable_path, 1, shape = "circle")),
                title = LabelTextConfig(title, "text", "text"),
                labels = description?.let { listOf(listOf(LabelTextConfig(it))) }
            ),
            subData = IconInnerWrapper(
                icon = IconWrapper(
                    IconConfig(
                        "drawable/image_safe_pan", 1,
                        anim = AnimConfig(animName, 1),
                        shape = "circle"
                    )
                ),
                type = "t_component"
            )
        )
    }

    fun buildFixingConfig(
        title: String,
        description: String?,
        iconName: String?
    ): FixingCardConfig {
        // This variant carries only the header, so its JSON has no subData key.
        return FixingCardConfig(
            primaryData = StandardLayout(
                type = "t_standard",
                icon = IconWrapper(IconConfig("drawable/$iconName", 1, shape = "circle")),
                title = LabelTextConfig(title, "text", "text"),
                labels = description?.let { listOf(listOf(LabelTextConfig(it))) }
            )
        )
    }

    @Keep
    data class CardConfig(
        val primaryData: StandardLayout? = null,
        val subData: ActionsLayout? = null
    )

    @Keep
    data class FixedCardConfig(
        val primaryData: StandardLayout? = null,
        val subData: IconInnerWrapper? = null
    )

    @Keep
    data class FixingCardConfig(
        val primaryData: StandardLayout? = null
    )
}
