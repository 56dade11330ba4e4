/*
 * Layers a theme-supplied overlay color onto a color, with a strength that grows logarithmically
 * with a pixel size. The constructor reads the enable flag, overlay color, target color and
 * display density once. adjustColor acts only when the flag is on and the color matches the target
 * once made opaque. applyContrast then gets the strength from computeFactor, layers the opaque
 * color and restores the caller's alpha.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.attrs.AttrResolver;
import app.colors.ColorResolver;
import app.theme.ThemeAttrs;

public class ColorContrastHelper {
    private final float density;
    private final boolean enabled;
    private final int targetColor;
    private final int overlayColor;

    public ColorContrastHelper(@NonNull Context context) {
        this.enabled = AttrResolver.resolveBoolean(context, ThemeAttrs.contrastEnabled, false);
        this.overlayColor = ColorResolver.getColor(context, ThemeAttrs.alphaLevel, 0);
        this.targetColor = ColorResolver.getColor(context, ThemeAttrs.targetColor, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    // 计算透明度因子，基于有效像素和屏幕密度
    public float computeFactor(float effectivePixels) {
        if (this.density <= 0.0f || effectivePixels <= 0.0f) {
            return 0.0f; // 无效输入，透明度因子为 0
        }
        // 使用对数函数计算因子
        float a = 2.0f + 4.5f * (float) Math.log1p(effectivePixels / density);
        // Dividing by density makes the input density-independent. For example, 2 px at density 2
        // gives log1p(1)≈0.693, a≈2+3.12=5.12 and a factor of about 0.051. Any positive input
        // yields more than 0.02, and the cap of 1 only bites for very large inputs.
        float alphaFactor = a / 100.0f;
        return Math.min(alphaFactor, 1.0f); // 确保因子在 [0, 1] 范围内
    }

    // 根据因子生成带透明度的颜色
    @ColorInt
    public int applyContrast(@ColorInt int color, float effectivePixels) {
        float alphaFactor = computeFactor(effectivePixels);
        // 保存原始 Alpha 值
        int originalAlpha = Color.alpha(color);

        // 首先移除 Alpha 值，只处理颜色
        color = ColorUtils.setAlphaComponent(color, 255);
        // The overlay is layered on the fully opaque color, so the caller's transparency does not
        // affect how much of the overlay shows.
        color = ColorResolver.layer(color, this.overlayColor, alphaFactor);

        // 恢复原始 Alpha 值
        color = ColorUtils.setAlphaComponent(color, originalAlpha);
        return color;
    }

    // 仅对目标颜色应用
    @ColorInt
    public int adjustColor(@ColorInt int color, float effectivePixels) {
        // 检查是否启用且为目标颜色
        if (!isEnabled() || !isTargetColor(color)) {
            return color;
        }
        return applyContrast(color, effectivePixels);
    }

    private boolean isTargetColor(@ColorInt int color) {
        color = ColorUtils.setAlphaComponent(color, 255);
        // The incoming alpha is forced to 255 before comparing, so colors that differ only in
        // alpha match the same target.
        return color == targetColor;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
