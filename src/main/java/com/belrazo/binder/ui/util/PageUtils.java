/*
 * Judges a Page2 by its numeric page type: which actions the UI allows, whether it counts as media
 * or raster, and what label to show. It also reads a location address from the JSON geo_location
 * tag. renderPage turns a page into a bitmap by creating a white canvas or decoding the background
 * file and turning it through rotateToPage. drawAnnotations then asks the PageListSource for the
 * page's elements, and drawElement parses and draws each one's SVG. loadThumbnailInto waits for
 * the page's thumbnail URL before Glide loads it into a view; no state is kept between calls.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.PageCacheKey;
import com.belrazo.binder.ui.common.Constants;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.media.MediaProcessTask;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import com.syvilor.element.SvgElement;
import com.syvilor.element.SvgPage;
import com.syvilor.parser.SvgParser;

public class PageUtils {
    private final static String TAG = PageUtils.class.getSimpleName();

    private PageUtils() {

    }

    /**
     * Returns a solid white rectangle for image views to show while content loads, or null for a
     * null page. Pages within previewSizeLarge, whose [0] is the width bound and [1] the height
     * bound, keep their own size. Larger pages are shrunk to the bound with their aspect ratio
     * kept, using integer arithmetic.
     */
    public static Drawable createPlaceholder(Page2 page) {
        ShapeDrawable placeHolder;

        if (page == null) {
            placeHolder = null;
        } else {
            placeHolder = new ShapeDrawable(new RectShape());
            placeHolder.setPadding(new Rect());

            // Dimensions are truncated to ints; when either is zero or negative, no intrinsic size
            // is set at all.
            int width = (int)page.getWidth();
            int height = (int)page.getHeight();
            if (height > 0 && width > 0) {
                if (height < Constants.previewSizeLarge[1] && width < Constants.previewSizeLarge[0]) {
                    placeHolder.setIntrinsicWidth(width);
                    placeHolder.setIntrinsicHeight(height);
                } else {
                    // The taller shape decides which bound limits. If the bound were 400x300, a
                    // 2000x1000 page has ratio 0.5, below 0.75, so it becomes 400 wide and
                    // 400*1000/2000 = 200 high. A 1000x2000 page instead becomes 300*1000/2000 =
                    // 150 wide and 300 high.
                    if ((float) height / width > (float) Constants.previewSizeLarge[1] / Constants.previewSizeLarge[0]) {
                        placeHolder.setIntrinsicWidth(Constants.previewSizeLarge[1] * width / height);
                        placeHolder.setIntrinsicHeight(Constants.previewSizeLarge[1]);
                    } else {
                        placeHolder.setIntrinsicWidth(Constants.previewSizeLarge[0]);
                        placeHolder.setIntrinsicHeight(Constants.previewSizeLarge[0] * height / width);
                    }
                }
            }
            placeHolder.getPaint().setColor(0xFFFFFFFF);
        }

        return placeHolder;
    }

    /**
     * Returns false for a null page and for types 70, 40, 60, 30, 80 and 90. Type 20 is refused
     * only when its file name ends with .eml or .html, compared case-sensitively.
     */
    public static boolean canAnnotate(Page2 page) {
        boolean enableEdit = false;

        if (page != null) {
            int pageType = page.getPageType();
            boolean disable =
                    pageType == 70
                            || pageType == 40
                            || pageType == 60
                            || pageType == 30
                            || pageType == 80
                            || pageType == 90;

            String docName = page.getFileName();
            if (pageType == 20) {
                if (docName != null) {
                    if (docName.endsWith(".eml") || docName.endsWith(".html")) {
                        disable = true;
                    }
                }
            }

            enableEdit = disable ? false : true;
        }

        return enableEdit;
    }

    /**
     * Same as canAnnotate except that type 20 is always refused, whatever the file name.
     */
    public static boolean canAnnotateStrict(Page2 page) {
        boolean enableAnnotate = false;

        if (page != null) {
            int pageType = page.getPageType();
            boolean disableAnnotate =
                    pageType == 70
                            || pageType == 40
                            || pageType == 60
                            || pageType == 20
                            || pageType == 30
                            || pageType == 80
                            || pageType == 90;
            enableAnnotate = disableAnnotate ? false : true;
        }

        return enableAnnotate;
    }

    public static boolean allMedia(List<Page2> pageList) {
        // An empty or null list counts as not all media, so callers get false rather than a
        // vacuous true.
        if (pageList == null || pageList.size() == 0) {
            return false;
        }
        for (Page2 page : pageList) {
            if (!isMedia(page)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the address only for type 90 pages, reading the address key of the JSON object
     * stored under the geo_location tag. Any missing step logs an error and yields null, while
     * pages of other types return null without logging.
     */
    public static String getLocationAddress(Page2 page) {
        String address = null;
        if(page != null && page.getPageType() == 90) {
            Map<String,String> tags = page.getPageTags();
            if (tags == null) {
                Log.e(TAG, "page.getPageTags() null ");
                return address;
            }

            String geoLocation = tags.get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return address;
            }

            Map<String, Object> map = JsonUtils.parseMap(geoLocation);
            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return address;
            }

            address = (String)map.get("address");
        }

        return address;
    }

    /**
     * Returns an empty string for a null page and for any type not listed below; types 20 and 70
     * share the Note label.
     */
    public static String getPageTypeLabel(Page2 page) {
        if (page == null) {
            return "";
        }

        int pageType = page.getPageType();
        String title = "";
        if (pageType == 60) {
            title = BinderAppDelegate.getBrandedString(R.string.Web_Page);
        } else if (pageType == 0) {
            title = BinderAppDelegate.getBrandedString(R.string.Whiteboard);
        } else if (pageType == 20) {
            title = BinderAppDelegate.getBrandedString(R.string.Note);
        } else if (pageType == 10) {
            title = BinderAppDelegate.getBrandedString(R.string.Image_File);
        } else if (pageType == 30) {
            title = BinderAppDelegate.getBrandedString(R.string.Video_File);
        } else if (pageType == 50) {
            title = BinderAppDelegate.getBrandedString(R.string.PDF_File);
        } else if (pageType == 70) {
            title = BinderAppDelegate.getBrandedString(R.string.Note);
        }
        return title;
    }

    public static void copyLocationAddress(Page2 page) {
        if (page != null) {
            String address = getLocationAddress(page);
            // Nothing is copied and no toast is shown when the page has no address, so any page
            // whose type is not 90 is a no-op.
            if (address != null) {
                ClipboardUtils.copyToClipboard(BinderAppDelegate.getAppContext(), address);
                UiUtils2.showLongToastRes(BinderAppDelegate.getAppContext(), R.string.Copied_Successfully);
            }
        }
   }

    /**
     * Refuses rotation for the listed types and for any page that reports rotation disabled, so
     * only the remaining types with that flag clear can rotate.
     */
    public static boolean canRotate(Page2 page) {
        boolean enableRotate = false;

        if (page != null) {
            int pageType = page.getPageType();
            boolean disable =
                    pageType == 70
                            || pageType == 0
                            || pageType == 40
                            || pageType == 60
                            || pageType == 20
                            || pageType == 30
                            || pageType == 80
                            || pageType == 90;

            if (page.isRotationDisabled()) {
                disable = true;
            }

            enableRotate = disable ? false : true;
        }
        return enableRotate;
    }

    /**
     * isRasterPage accepts only the 0, 10 and 50 subset of these types, so types 30 and 70 count
     * as media but never get elements drawn in renderPage.
     */
    public static boolean isMedia(Page2 page) {
        boolean isMedia = false;

        if (page != null) {
            int pageType = page.getPageType();

            if (pageType == 10 || pageType == 30
                    || pageType == 70 || pageType == 50 || pageType == 0) {
                isMedia = true;
            }
        }

        return isMedia;
    }

    public static boolean isRasterPage(Page2 page) {
        boolean isRaster = false;
        if (page != null) {
            switch (page.getPageType()) {
                case 0:
                case 10:
                case 50:
                    isRaster = true;
                    break;
                default:
                    break;
            }
        }

        return isRaster;
    }

    /**
     * page must be non-null. A page with no file is taken as its file's first page; otherwise it
     * is compared with the file's first page by isSameFile.
     */
    public static boolean isFirstPageOfFile(Page2 page) {
        BinderFile file = page.getFile();
        if (file != null) {
            Page2 firstPage = file.getFirstPage();
            return PageUtils.isSameFile(page, firstPage);
        }

        return true;
    }

    /**
     * Pages match when they are the same instance or have equal unique ids. If StringUtils.isEmpty
     * returns true for either id, they never match.
     */
    public static boolean isSameFile(Page2 page, Page2 otherPage) {
        if (null == otherPage || null == page) {
            return false;
        }

        if (page == otherPage) {
            return true;
        }

        if (org.apache.commons.lang3.StringUtils.isEmpty(page.getUniqueId()) || org.apache.commons.lang3.StringUtils.isEmpty(otherPage.getUniqueId())) {
            return false;
        }

        return page.getUniqueId().equals(otherPage.getUniqueId());
    }

    /**
     * Asynchronous. The image is loaded only once the thumbnail URL arrives in onPropertyLoaded.
     * Error and progress callbacks do nothing, so nothing is loaded into the view on failure. page
     * and view must be non-null.
     */
    public static void loadThumbnailInto(final Page2 page, final ImageView view) {

        page.downloadThumbnail(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyLoaded(String requestId, String url) {
                Drawable placeholder = PageUtils.createPlaceholder(page);
                // Loads the URL as a GIF and skips the disk cache. The PageCacheKey signature ties
                // the cached result to this page's key as well as to the URL.
                RequestBuilder<GifDrawable> request = Glide.with(BinderAppDelegate.getAppContext()).asGif().load(url);
                request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                // The placeholder from createPlaceholder holds the page's shape in the view until
                // the image arrives, and the cross-fade then replaces it.
                request.apply(RequestOptions.signatureOf(PageCacheKey.of(page)).centerCrop().placeholder(placeholder))
                        .transition(DrawableTransitionOptions.withCrossFade()).into(view);
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {

            }

            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {

            }
        });
    }

    /**
     * A page reports the name of its file, and a file reports its own name. A null entity, a page
     * without a file, or any other entity type gives null.
     */
    public static String getFileName(EntityBase entity) {
        String fileName = null;
        if (entity == null) {
            return null;
        }

        if (entity instanceof Page2) {
            BinderFile file = ((Page2)entity).getFile();
            if (file != null) {
                fileName = file.getName();
            }
        } else if (entity instanceof BinderFile) {
            fileName = ((BinderFile)entity).getName();
        }

        return fileName;
    }

    /**
     * Returns a new bitmap or null. Type 0 is drawn on a blank white canvas of the page's size.
     * Other types decode the background file, but only when it is non-empty and hasContent
     * reports content. Either is turned by the page's rotation before the elements are drawn.
     * Catching Throwable also turns out-of-memory errors into a null result.
     */
    public static Bitmap renderPage(PageListSource provider, Page2 page, boolean withAnnotation) {
        Bitmap bitmap = null;
        if (provider == null || page == null) {
            return bitmap;
        }

        if (page.getPageType() == 0) { // render white board page in canvas
            try {
                // The white canvas matches the page's width and height truncated to whole pixels;
                // a zero size makes createBitmap throw, which the catch below turns into null.
                bitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xffffffff);
                bitmap = rotateToPage(bitmap, page);
                drawAnnotations(bitmap, provider, page, withAnnotation);
            } catch (Throwable ex) {
                Log.e(TAG, "Error when draw image.{}", ex);
                bitmap = null;
            }
        } else { // render non white board page
            String srcPath = page.getBackgroundPath();
            // Without a background path, or when hasContent reports none, no decode is tried and
            // null is returned.
            if (!TextUtils.isEmpty(srcPath) && hasContent(page)) {
                try {
                    bitmap = BitmapDecoder.decodeSampledBitmapFromFileMutable(
                            srcPath, (int)page.getWidth(), (int)page.getHeight(), true);
                    bitmap = rotateToPage(bitmap, page);
                    drawAnnotations(bitmap, provider, page, withAnnotation);
                } catch (Throwable ex) {
                    Log.e(TAG, "Error when draw image.{}", ex);
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    private static void drawAnnotations(final Bitmap bm, final PageListSource provider, final Page2 page, boolean withAnnotation) {
        if (bm == null || page == null || provider == null) {
            return;
        }

        Canvas canvas = new Canvas(bm);

        // Elements are drawn only on raster types 0, 10 and 50, and only when the caller asked for
        // them; otherwise the bitmap is left as rendered.
        if (isRasterPage(page) && withAnnotation) { // must be raster page with annotations
            List<Element> elements = provider.getPages(page);
            if (elements != null) {
                // Elements are drawn in list order, so later ones paint over earlier ones.
                for (Element e : elements) {
                    drawElement(canvas, e);
                }
            }
        }
    }

    /**
     * Turns bm by the page's rotation, as the page view turns the background, so the elements,
     * which are placed on the turned page, are drawn on it where the view shows them. A quarter
     * turn swaps width and height. bm itself is returned when there is no rotation or no bitmap.
     */
    private static Bitmap rotateToPage(Bitmap bm, Page2 page) {
        // Reduced modulo 360, so 450 becomes 90 and 360 becomes 0, which returns bm unchanged. A
        // negative value such as -90 keeps its sign and turns the other way.
        long rotation = page.getRotate() % 360L;
        if (bm == null || rotation == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    private static void drawElement(Canvas canvas, Element celement) {
        if (celement == null) {
            return;
        }

        try {
            // Each element's SVG text is parsed anew on every call. A parse or read failure skips
            // only this element, and the caller's loop goes on with the next.
            SvgPage image = SvgParser.parseString(celement.getSvgTag());
            List<SvgElement> elements = image.getElements();
            for (SvgElement svgElement : elements) {
                svgElement.draw(canvas);
            }
        } catch (XmlPullParserException xex) {
            xex.printStackTrace();
        } catch (IOException iex) {
            iex.printStackTrace();
        }
    }

    /**
     * Returns false only for a null page or when the needed path is empty. Types 10 and 50 need a
     * background path, types 20, 30, 40 and 70 need a resource path, and every other type,
     * including 0, counts as having content.
     */
    public static boolean hasContent(Page2 page) {
        boolean hasContent = true;
        if (page == null) {
            hasContent = false;
        } else {
            switch (page.getPageType()) {
                case 10:
                case 50:
                    String path = page.getBackgroundPath();
                    hasContent = !org.apache.commons.lang3.StringUtils.isEmpty(path);
                    break;
                case 20:
                case 30:
                case 40:
                case 70:
                    String recPath = page.getResourcePath();
                    hasContent = !(recPath == null || recPath.isEmpty());
                    break;
                default:
                    break;
            }
        }

        return hasContent;
    }

    public static boolean allSamePageType(List<Page2> pagelist) {
        if (pagelist == null || pagelist.size() == 0) {
            return false;
        }

        // -1 marks that no type has been read yet, and the first page's type becomes the
        // reference. The first page with a different type ends the check, so a one-page list gives
        // true.
        int type = -1;
        for (Page2 page : pagelist) {
            if (type == -1) {
                type = page.getPageType();
                continue;
            } else if (type != page.getPageType()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if any one of the binder page has elements
     *
     * @param dataProvider
     * @param pagelist
     * @return true if any binder page has elements otherwise false
     */
    public static boolean anyPageHasElements(PageListSource dataProvider, List<Page2> pagelist) {
        if (dataProvider == null || pagelist == null) {
            return false;
        }

        // Stops at the first page with elements; an empty list gives false.
        for (int i = 0; i < pagelist.size(); i++) {
            if (PageUtils.hasElements(dataProvider, pagelist.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if the binder page has any elements
     *
     * @param dataProvider
     * @param page
     * @return true if binder page has elements otherwise false
     */
    public static boolean hasElements(PageListSource dataProvider, Page2 page) {
        return dataProvider != null && page != null && dataProvider.getPages(page).size() > 0;
    }


    /**
     * mUploadFileInfo and its tags map must be non-null. The address comes from the address key of
     * the JSON under geo_location. A missing tag, unparseable JSON or empty address falls back to
     * the localized Location text in square brackets.
     */
    public static String getLocationName(MediaProcessTask.MediaRequest mUploadFileInfo, Context context) {
        String locationName = null;
        // get tags first
        Map<String, String> tags = mUploadFileInfo.tags;
        String geoLocation = tags.get("geo_location");
        if (geoLocation != null) {
            Map<String, Object> map = JsonUtils.parseMap(geoLocation);
            if (map != null) {
                locationName = (String)map.get("address");
            }
        }
        if (TextUtils.isEmpty(locationName)) {
            locationName = "[" + context.getString(R.string.Location) + "]";
        }

        return locationName;
    }
}
