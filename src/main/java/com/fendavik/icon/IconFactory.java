/*
 * Wraps an icon name in the platform icon font's tag.
 */
package com.fendavik.icon;

public class IconFactory {

    /**
     * 平台图标字体中指定名称的图标HTML
     */
    public static String getIcon(String name) {
        return "<i class=\"iconfont icon-" + name + "\"></i>";
    }
}
