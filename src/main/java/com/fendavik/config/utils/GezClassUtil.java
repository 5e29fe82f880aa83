/*
 * Builds a class loader over one folder under the app's physical path. It asks this project's
 * loader first, so classes placed in that folder can be loaded at run time.
 */
package com.fendavik.config.utils;

import com.runqianapp.schedule.utils.PathUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class GezClassUtil {

    /**
     * 应用目录下相对路径中的类的加载器，父加载器为本项目的加载器
     */
    public static ClassLoader getClassLoader(String relativePath) throws MalformedURLException {
        URL url = new File(PathUtils.getAppPhyPath(), relativePath).toURI().toURL();
        return new URLClassLoader(new URL[] { url }, GezClassUtil.class.getClassLoader());
    }
}
