/*
 * Resolves where the current project lives on disk: a project directory under the app's external
 * cache, three subdirectories made on demand, and File objects for names inside them. One shared
 * instance caches the directories until updateProjectDir points it at another project. It also
 * keeps File objects per name and parent, so repeated lookups return the same object.
 */
package com.weltero.tpc.tp4.resource;

import android.util.Pair;

import com.weltero.tpc.Application;
import com.weltero.tpc.utils.Logger;

import java.io.File;
import java.util.HashMap;

public class FileManager {

    private static final String BORDER_SHADERS_DIR = "border_shaders";
    private static final String BORDER_SLIDERS_DIR = "border_sliders";
    private static final String DYNAMIC_IMAGES_DIR = "dynamic_images";
    public static final String PRJ_XMA_FILE = "prj.xma";
    public static final String PRJ_XMA_SERIALIZED_FILE = "prj.ser";

    private File projectDir;
    private File borderShadersDir;
    private File borderSlidersDir;
    private File dynamicImagesDir;

    /**
     * Keyed by file name and parent directory. A File for the same name under another parent is a
     * separate entry, so entries made under an earlier project directory are not hit after a
     * switch.
     */
    private final HashMap<Pair<String, File>, File> fileRegistry = new HashMap<>();

    /**
     * The instance is built when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class InstanceHolder {

        private static final FileManager instance = new FileManager();
    }

    private FileManager() {
    }

    public static FileManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Built once per project directory. The directory is created only when it is first resolved
     * and is not checked again on later calls.
     */
    public File getBorderShadersDir() {
        if (borderShadersDir == null) {
            borderShadersDir = new File(getProjectDir(), BORDER_SHADERS_DIR + File.separator);
            if (!borderShadersDir.exists()) {
                boolean isCreated = borderShadersDir.mkdirs();
                Logger.i("Creating border shaders dir [%s]", isCreated);
            }
        }
        return borderShadersDir;
    }

    public File getBorderSlidersDir() {
        if (borderSlidersDir == null) {
            borderSlidersDir = new File(getProjectDir(), BORDER_SLIDERS_DIR + File.separator);
            if (!borderSlidersDir.exists()) {
                boolean isCreated = borderSlidersDir.mkdirs();
                Logger.i("Creating border sliders dir [%s]", isCreated);
            }
        }
        return borderSlidersDir;
    }

    /**
     * The path is cached, but existence is checked on every call, so the directory is made again
     * if it was removed after first use.
     */
    public File getDynamicImagesDir() {
        if (dynamicImagesDir == null) {
            dynamicImagesDir = new File(getProjectDir(), DYNAMIC_IMAGES_DIR + File.separator);
        }
        if (!dynamicImagesDir.exists()) {
            boolean isCreated = dynamicImagesDir.mkdirs();
            Logger.i("Creating border shaders dir [%s]", isCreated);
        }
        return dynamicImagesDir;
    }

    public File getProjectDir() {
        if (projectDir == null) {
            updateProjectDir();
        }
        return projectDir;
    }

    /**
     * Reads the project folder name from preferences, so call this after that name changes.
     * Nulling the cached subdirectories makes their getters rebuild them under the new project
     * directory.
     */
    public void updateProjectDir() {
        File rootDir = Application.getContext().getExternalCacheDir();
        projectDir = new File(rootDir, Application.getPrefs().getCurrentTp4Dir() + File.separator);
        /* Clear sub directories */
        dynamicImagesDir = null;
        borderShadersDir = null;
        borderSlidersDir = null;
    }

    /**
     * Same lookup as getFileFromRegistry, with the dynamic images directory as parent; that
     * directory is created first if absent.
     */
    public File getDynamicImageFile(String name) {
        File parent = getDynamicImagesDir();
        Pair<String, File> filePair = Pair.create(name, parent);
        /* Try to get file from registry */
        File file = fileRegistry.get(filePair);
        if (file == null) {
            /* File is not registered yet, store it in registry and create */
            file = new File(parent, name);
            fileRegistry.put(filePair, file);
        }
        return file;
    }

    public File getFileFromRegistry(File parent, String fileName) {
        Pair<String, File> filePair = Pair.create(fileName, parent);
        /* Try to get file from registry */
        File file = fileRegistry.get(filePair);
        if (file == null) {
            /* File is not registered yet, store it in registry and create */
            file = new File(parent, fileName);
            fileRegistry.put(filePair, file);
        }
        return file;
    }
}
