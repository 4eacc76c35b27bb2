/*
 * Turns a filter key from the feed into a new GPUImage filter, and changes a filter's own setting
 * from a 0 to 100 progress value. createFilter returns a new object on each call, so two items
 * never share a filter's state. adjustFilter changes the object it is given in place, and
 * resetFilter sets it to progress 50. Only the types tested in adjustFilter have a setting. Every
 * other filter, and a null one, is left unchanged.
 */
package unnamed;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Makes the filters that the filter feed names by key, and sets their strength from a seek bar
 * progress of 0 to 100. Progress 50 gives each filter its plain strength.
 */
public class FilterManager {

    /**
     * Returns null for a key that names no filter.
     */
    public static GPUImageFilter createFilter(Context context, String key) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (key == null) {
            return null;
        }
        // Keys are compared with equals, so case and spaces matter: "Sepia" or " sepia" gives
        // null.
        switch (key) {
            case "none":
                // The base GPUImageFilter draws the picture unchanged, so "none" gives the
                // unfiltered choice.
                return new GPUImageFilter();
            case "sepia":
                return new GPUImageSepiaToneFilter();
            case "grayscale":
                return new GPUImageGrayscaleFilter();
            case "invert":
                return new GPUImageColorInvertFilter();
            case "monochrome":
                return new GPUImageMonochromeFilter();
            case "hue":
                // Hue, posterize, emboss and monochrome also have a branch in adjustFilter, so a
                // seek bar can change them. Grayscale, invert, sketch and toon keep the settings
                // they were made with.
                return new GPUImageHueFilter();
            case "posterize":
                return new GPUImagePosterizeFilter();
            case "emboss":
                return new GPUImageEmbossFilter();
            case "sketch":
                return new GPUImageSketchFilter();
            case "toon":
                return new GPUImageToonFilter();
            default:
                // Any other key gives null, so callers must check the result before using it.
                return null;
        }
    }

    public static void resetFilter(GPUImageFilter filter) {
        // 50 is also BasicFilterItem's default progress, so a reset filter matches a fresh seek
        // bar.
        adjustFilter(filter, 50);
    }

    /**
     * Filters without a strength are left as they are.
     */
    public static void adjustFilter(GPUImageFilter filter, int progress) {
        // The first type that matches wins, so a subclass takes its parent's branch: LutFilter
        // extends GPUImageLookupFilter and gets the lookup intensity. FilterEffect matches none of
        // the types, so its inner getFilter() is the filter to pass. Vignette moves its start and
        // end together, and posterize rounds because setColorLevels takes a whole number.
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(RangeUtils.fromProgress(progress, -0.5f, 0.5f));
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(RangeUtils.fromProgress(progress, 0.5f, 1.5f));
        } else if (filter instanceof GPUImageExposureFilter) {
            ((GPUImageExposureFilter) filter).setExposure(RangeUtils.fromProgress(progress, -1f, 1f));
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(RangeUtils.fromProgress(progress, 0f, 2f));
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(RangeUtils.fromProgress(progress, -2f, 2f));
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(RangeUtils.fromProgress(progress, 3000f, 7000f));
        } else if (filter instanceof GPUImageVignetteFilter) {
            // Below 50 the vignette lies outside the picture.
            ((GPUImageVignetteFilter) filter).setVignetteStart(RangeUtils.fromProgress(progress, 1.5f, 0f));
            ((GPUImageVignetteFilter) filter).setVignetteEnd(RangeUtils.fromProgress(progress, 1.75f, 0.75f));
        } else if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(RangeUtils.fromProgress(progress, 0f, 2f));
        } else if (filter instanceof GPUImageColorMatrixFilter) {
            ((GPUImageColorMatrixFilter) filter).setIntensity(RangeUtils.fromProgress(progress, 0f, 2f));
        } else if (filter instanceof GPUImageMonochromeFilter) {
            ((GPUImageMonochromeFilter) filter).setIntensity(RangeUtils.fromProgress(progress, 0f, 2f));
        } else if (filter instanceof GPUImageEmbossFilter) {
            ((GPUImageEmbossFilter) filter).setIntensity(RangeUtils.fromProgress(progress, 0f, 2f));
        } else if (filter instanceof GPUImageHueFilter) {
            ((GPUImageHueFilter) filter).setHue(RangeUtils.fromProgress(progress, 0f, 180f));
        } else if (filter instanceof GPUImagePosterizeFilter) {
            ((GPUImagePosterizeFilter) filter).setColorLevels(Math.round(RangeUtils.fromProgress(progress, 1f, 19f)));
        }
    }
}
