/*
 * Builds capsule layouts from business data and serializes them to JSON. Each builder turns
 * resource names into "drawable/<name>" paths and wraps them in icon or progress configs. It
 * places them in a SymLayout through that type's factories and wraps the layout in CapsuleConfig.
 * toJson then turns the result into a string with one shared Gson instance, so a builder runs
 * first and toJson second.
 */
package com.oplus.securepay.scan.ui.templates

import androidx.annotation.Keep

import com.google.gson.Gson
import com.oplus.securepay.scan.ui.components.AnimConfig
import com.oplus.securepay.scan.ui.components.IconConfig
import com.oplus.securepay.scan.ui.components.IconWrapper
import com.oplus.securepay.scan.ui.components.ProgressWidgetConfig
import com.oplus.securepay.scan.ui.components.ProgressWidgetInnerWrapper
import com.oplus.securepay.scan.ui.components.SymLayout
import com.oplus.securepay.util.SecurePayLog

/**
 * CapsuleTemplate — 单例模板类
 *
 * 负责根据业务数据构建超级胶囊的 capsuleData JSON。
 */
object CapsuleTemplate {

    @Keep
    data class CapsuleConfig(
        val capsuleData: SymLayout? = null
    )

    /**
     * One instance is shared across calls. Gson instances are thread-safe, so concurrent callers
     * can serialize without locking.
     */
    private val gson = Gson()

    /**
     * 通用图标胶囊
     */
    @JvmStatic
    fun buildIconCapsule(
        leftResName: String?,
        rightResName: String?,
        rightBgColor: Int,
        strobeSpeed: String?
    ): CapsuleConfig {
        /**
         * A null resource name yields a null path, and the matching icon slot stays null. For
         * example, "ic_pay" becomes "drawable/ic_pay".
         */
        val leftPath = leftResName?.let { "drawable/$it" }
        val rightPath = rightResName?.let { "drawable/$it" }
        /**
         * Both icons use rightBgColor. Only the right one gets the strobe animation and a circle
         * shape.
         */
        val symLayout = SymLayout.create(
            type = "t_sym",
            firstIcon = leftPath?.let {
                IconWrapper(
                    IconConfig(
                        icon = it,
                        bgColor = rightBgColor,
                        shape = "rectangle"
                    )
                )
            },
            firstTitle = null,
            lastIcon = rightPath?.let {
                IconWrapper(
                    IconConfig(
                        icon = it,
                        bgColor = rightBgColor,
                        anim = AnimConfig(strobeSpeed, 1),
                        shape = "circle"
                    )
                )
            },
            lastTitle = null
        )
        return CapsuleConfig(capsuleData = symLayout)
    }

    /**
     * 进度胶囊
     */
    @JvmStatic
    fun buildProgressCapsule(
        leftResName: String?,
        rightBgColor: Int,
        progress: Float
    ): CapsuleConfig {
        val leftPath = leftResName?.let { "drawable/$it" }
        // Progress is clamped to the 0..1 range, so 1.3 becomes 1.0 and -0.2
        // becomes 0.0.
        val symLayout = SymLayout.createWithProgress(
            type = "t_sym",
            firstIcon = leftPath?.let {
                IconWrapper(
                    IconConfig(
                        icon = it,
                        bgColor = rightBgColor,
                        shape = "rectangle"
                    )
                )
            },
            firstTitle = null,
            lastIcon = ProgressWidgetInnerWrapper(
                ProgressWidgetConfig(
                    type = "PROGRESS_PIC",
                    progress = progress.coerceIn(0f, 1f),
                    bgColor = "color/color_white",
                    color = "color/button_drawable_color",
                    size = "large"
                )
            ),
            lastTitle = null
        )
        return CapsuleConfig(capsuleData = symLayout)
    }

    /**
     * 将 CapsuleConfig 序列化为 JSON，失败时返回 "{}"
     */
    @JvmStatic
    fun toJson(config: CapsuleConfig): String {
        // Any exception from Gson is logged and replaced by "{}", so callers still get a JSON
        // object string.
        return runCatching { gson.toJson(config) }
            .onFailure { SecurePayLog.errorWithException("CapsuleTemplate", "[toJson] error: ${it.message}", it) }
            .getOrDefault("{}")
    }
}
